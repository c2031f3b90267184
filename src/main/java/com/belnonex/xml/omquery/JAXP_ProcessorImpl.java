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

/**
 * Loads documents through JAXP with a namespace-aware, non-validating builder.
 */
public class JAXP_ProcessorImpl extends XMLProcessorImpl {

	private final DocumentBuilderFactory blderFactory = DocumentBuilderFactory.newInstance();

	public JAXP_ProcessorImpl() {
		blderFactory.setNamespaceAware(true);
		blderFactory.setValidating(false);
	}

	/**
	 * Finds Document.getElementById by reflection and falls back to
	 * com.sun.xml.tree.DocumentEx.getElementExById. A failed lookup or invocation returns null.
	 */
	public Element getElementById(Document document, String id) {
		Method method;

		Method documentMethod;
		try {
			Class documentClass = Class.forName("org.w3c.dom.Document");
			Class paramTypes[] = new Class[1];
			paramTypes[0] = Class.forName("java.lang.String");
			documentMethod = documentClass.getDeclaredMethod("getElementById", paramTypes);
		} catch(ClassNotFoundException e) {
			return null;
		} catch(NoSuchMethodException e) {
            	documentMethod = null;
		}
		method = documentMethod;
        if (method == null) {
            try {
				Class documentExClass = Class.forName("com.sun.xml.tree.DocumentEx");
                Class exParamTypes[] = new Class[1];
                exParamTypes[0] = Class.forName("java.lang.String");
                method = documentExClass.getDeclaredMethod("getElementExById", exParamTypes);
            } catch(ClassNotFoundException e) {
                return null;
            } catch(NoSuchMethodException e) {
                return null;
            }
        }

		Object target = document;
        Object invokeArgs[] = new Object[1];
        invokeArgs[0] = id;
        Element element;
        try {
        	if (method != null)
        		element = (Element) method.invoke(target, invokeArgs);
        	else
        		return null;
		} catch (InvocationTargetException e) {
			return null;
		} catch(IllegalAccessException e) {
			return null;
		}

		return element;
	}

	/**
	 * A parser configuration failure returns null instead of throwing. Parse and I/O errors
	 * propagate to the caller.
	 */
	public Document load(InputSource source) throws IOException, SAXException {
		DocumentBuilder blder;
		Document doc;

		try {
			blder = blderFactory.newDocumentBuilder();
		} catch(ParserConfigurationException ex) {
			return null;
		}
		doc = blder.parse(source);
		return doc;
	}
}
