package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/** Reads the XML answers of the server (DEPOT, CHAUFFEUR, ETIQ/DETA, CAM lists). */
public final class XmlUtils {

    /** Parses an answer; text that is not XML ("NOK", "") gives an empty document. */
    public static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                return factory.newDocumentBuilder().newDocument();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text of the first element named tag under parent; "" when there is none. */
    public static String getElementText(Element parent, String tag) {
        if (parent == null)
            return "";
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return "";
        Node node = nodes.item(0);
        String text = node.getTextContent();
        return text == null ? "" : text;
    }
}
