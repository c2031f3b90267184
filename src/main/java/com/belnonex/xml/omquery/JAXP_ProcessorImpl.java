/*
 * Adapts JAXP parsing to xt's processor interface: load parses with a namespace-aware,
 * non-validating builder, and getElementById looks up an element by id through reflection. Every
 * failure path in getElementById returns null.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.dom.XMLProcessorImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAXP_ProcessorImpl extends XMLProcessorImpl {

	/**
	 * One factory per instance; each load call gets a new builder from it.
	 */
	private final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

	public JAXP_ProcessorImpl() {
		builderFactory.setNamespaceAware(true);
		builderFactory.setValidating(false);
	}

	public Element getElementById(Document document, String id) {
		Method method;

		try {
			Class documentClass = Class.forName("org.w3c.dom.Document");
			method = documentClass.getDeclaredMethod("getElementById", new Class[] {Class.forName("java.lang.String")});
		} catch(ClassNotFoundException e) {
			return null;
		} catch(NoSuchMethodException e) {
			method = null;
		}
		// Falls back to getElementExById on com.sun.xml.tree.DocumentEx only when Document
		// declares no getElementById.
		if (method == null) {
			try {
				Class documentExClass = Class.forName("com.sun.xml.tree.DocumentEx");
				method = documentExClass.getDeclaredMethod("getElementExById", new Class[] {Class.forName("java.lang.String")});
			} catch(ClassNotFoundException e) {
				return null;
			} catch(NoSuchMethodException e) {
				return null;
			}
		}

		Element element;
		try {
			if (method != null)
				element = (Element) method.invoke(document, new Object[] {id});
			else
				return null;
		} catch (InvocationTargetException e) {
			return null;
		} catch(IllegalAccessException e) {
			return null;
		}

		return element;
	}

	public Document load(InputSource source) throws IOException, SAXException {
		DocumentBuilder builder;

		try {
			builder = builderFactory.newDocumentBuilder();
		} catch(ParserConfigurationException ex) {
			// A builder configuration error yields a null document instead of an exception.
			return null;
		}
		return builder.parse(source);
	}
}
