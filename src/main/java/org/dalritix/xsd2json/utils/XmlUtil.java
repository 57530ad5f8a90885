package org.dalritix.xsd2json.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

	/**
	 * The nodes of a DOM NodeList, in document order.
	 */
	public static List<Node> asList(NodeList nodeList) {
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodes.add(nodeList.item(i));
		}
		return nodes;
	}
}
