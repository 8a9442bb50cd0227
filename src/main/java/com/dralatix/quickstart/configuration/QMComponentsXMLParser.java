/*
 * Converts already-parsed DOM component elements from the application configuration XML into
 * QMComponent and QMDetailComponent objects. Each public method walks a NodeList of component
 * elements. Known attributes are copied into typed fields, and any other attribute is put into the
 * arguments table. The private helpers then collect nested arguments, headers, list items and,
 * when hasTabs is set, tabs. Failures are logged through throwExceptionXmlParsing or Log.e,
 * followed by Globals.killAppInDebug, and whatever was built before the failure is still returned.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless: every member is static and every collection is created per call, so the methods can
 * be called in any order.
 */
public class QMComponentsXMLParser {
	private static final String TAG = "QMComponentsXMLParser";

	/**
	 * Attribute names are compared with String.equals, so matching is exact and case-sensitive:
	 * "ClassName" is not recognized and ends up in arguments instead.
	 */
	private static String ICON = "icon";
	private static String CLASSNAME = "className";
	private static String DETAILS_CLASSNAME = "detailsClassName";
	private static String TITLE = "title";
	private static String POSITION = "order";
	private static String PAGE_NUMBER = "pageNumber";
	private static String HAS_TABS = "hasTabs";
	private static String EXPORT_NOTES = "exportNotes";
	private static String NUMBER_OF_TABS = "numberOfTabs";
	private static String ANALYTICS_ID = "analyticsId";
	private static String ANALYTICS_KEY = "analyticsKeys";
	private static String TYPE = "type";
	private static String DETAILS_VIEW = "detailsView";
	private static String EXTRA = "extra";
	private static String REQUIRE_LOGIN = "requireLogin";
	private static String BACKGROUND = "background";
	private static String KEY = "key";
	private static String VALUE = "value";
	private static String NUMBER_OF_ARGUMENTS = "numberOfArguments";
	private static String SCAN_TYPE = "scanType";

	/**
	 * Builds one QMComponent per element in componentList. The list is sorted by position only
	 * when Globals.CUSTOM.HOME_COMPONENT_SORT is set; otherwise it keeps document order. The
	 * Context parameter is not read here.
	 */
	public static ArrayList<QMComponent> parse(Context c, NodeList componentList) {
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		// One try wraps the whole loop, so an exception in any component stops the loop.
		// Components added before it are kept, and sorting still runs on them.
		try {
			for (int i = 0; i < componentList.getLength(); i++) {
				Log.i(TAG, " - Component number : " + i);

				Element component = (Element) componentList.item(i);
				NamedNodeMap attributes = component.getAttributes();
				QMComponent qmComponent = new QMComponent();
				// hasTabs starts false, so parseTabs runs only when a hasTabs attribute equal to
				// "true" is present.
				qmComponent.hasTabs = false;

				for (int x = 0; x < attributes.getLength(); x++) {
					Node node = attributes.item(x);
					Log.i(TAG, " ------- Component Key :" + node.getNodeName()
							+ " -> Value :" + node.getNodeValue());

					if (node.getNodeName().equals(ICON)) {
						qmComponent.icon = node.getNodeValue();
					} else if (node.getNodeName().equals(CLASSNAME)) {
						// Only className and detailsClassName are trimmed; the other string
						// attributes are stored exactly as written.
						qmComponent.className = node.getNodeValue().trim();
					} else if (node.getNodeName().equals(DETAILS_CLASSNAME)) {
						qmComponent.detailsClassName = node.getNodeValue()
								.trim();
					} else if (node.getNodeName().equals(TYPE)) {
						qmComponent.type = node.getNodeValue();
					} else if (node.getNodeName().equals(TITLE)) {
						qmComponent.title = node.getNodeValue();
					} else if (node.getNodeName().equals(POSITION)) {
						String val = node.getNodeValue();
						// Integer.parseInt throws NumberFormatException for values such as "",
						// "1.5" or " 3". The outer catch handles it and ends parsing of this and
						// all later components.
						qmComponent.position = Integer.parseInt(val);
					} else if (node.getNodeName().equals(PAGE_NUMBER)) {
						String val = node.getNodeValue();
						qmComponent.pageNumber = Integer.parseInt(val);
					} else if (node.getNodeName().equals(EXTRA)) {
						String val = node.getNodeValue();
						qmComponent.extra = val;
					} else if (node.getNodeName().equals(BACKGROUND)) {
						qmComponent.background = node.getNodeValue();
					} else if (node.getNodeName().equals(HAS_TABS)) {
						// Only the exact text "true" gives true; "TRUE", "1" or "yes" all give
						// false.
						qmComponent.hasTabs = (node.getNodeValue()
								.equals("true") ? true : false);
					} else if (node.getNodeName()
							.equals("facebookFanPageUrl")) {
						// This writes to the same extra field as the extra attribute. If both
						// attributes appear, the one the DOM's attribute map returns later wins.
						String val = node.getNodeValue();
						qmComponent.extra = val;
					} else if (node.getNodeName().equals(DETAILS_VIEW)) {
						// detailsView is ignored here
					} else if (node.getNodeName().equals(REQUIRE_LOGIN)) {
						qmComponent.requireLogin = (node.getNodeValue()
								.equals("true") ? true : false);
					} else if (node.getNodeName().equals(SCAN_TYPE)) {
						String val = node.getNodeValue();
						qmComponent.scanType = val;
					} else {
						// Unrecognized attributes go into arguments, keyed by attribute name. The
						// table is created lazily, so it stays null when every attribute matched a
						// known name. Any exception from put is swallowed so that one attribute
						// cannot stop the component.
						try {
							if (qmComponent.arguments == null)
								qmComponent.arguments = new Hashtable<String, String>();
							qmComponent.arguments.put(node.getNodeName(),
									node.getNodeValue());
						} catch (Exception e) {
						}
					}
				}

				// hasTabs must be read from the attributes before this check, which is why tabs
				// are parsed only after the attribute loop.
				if (qmComponent.hasTabs) {
					qmComponent.tabs = parseTabs(component,
							qmComponent.type == null ? "" : qmComponent.type,
							qmComponent.title == null ? ""
									: qmComponent.title);
				}

				// Nested <arguments> entries are merged after the attribute-derived ones, so
				// putAll lets a nested key override an attribute. Example: attribute foo="a" plus
				// <argument key="foo" value="b"/> gives foo=b.
				Hashtable<String, String> args = parseArguments(
						component, qmComponent.type == null ? ""
								: qmComponent.type,
						qmComponent.title == null ? ""
								: qmComponent.title);
				if (qmComponent.arguments != null) {
					qmComponent.arguments.putAll(args);
				} else {
					// parseArguments always returns a new table, so arguments is non-null after
					// this step, though it may be empty.
					qmComponent.arguments = args;
				}

				// A null type or title is replaced by "" only so the helpers' error logs have
				// text; the component's own fields stay null.
				qmComponent.headers = parseHeader(
						component, qmComponent.type == null ? ""
								: qmComponent.type,
						qmComponent.title == null ? ""
								: qmComponent.title);
				qmComponent.listItems = parseListItems(
						component, qmComponent.type == null ? ""
								: qmComponent.type,
						qmComponent.title == null ? ""
								: qmComponent.title);

				components.add(qmComponent);
			}

		} catch (Exception e) {
			Log.e(TAG,
					"Failed Parsing 'application.xml' in the methode 'parse' - Can't give the Component Detail - You should check the log info above",
					e);
			// Runs after the error is logged. If it returns, execution continues to the sort and
			// the partial list.
			Globals.killAppInDebug();
		}

		if (Globals.CUSTOM.HOME_COMPONENT_SORT) {
			// Collections.sort is stable, so components with equal position keep their document
			// order.
			Collections.sort(components, new Comparator<QMComponent>() {
				@Override
				public int compare(QMComponent c1, QMComponent c2) {
					// Ascending by position; for example, positions 3, 1, 2 come out as 1, 2, 3.
					return c1.position > c2.position ? 1
							: (c1.position < c2.position ? -1 : 0);
				}
			});
		}

		return components;
	}

	/**
	 * Same attribute-then-children flow as parse, but the result is keyed by type. It has no
	 * special case for scanType, facebookFanPageUrl or detailsView, so those attributes land in
	 * arguments. The Context parameter is not read.
	 */
	public static Hashtable<String, QMDetailComponent> parseDetailComponent(
			Context c, NodeList componentList) {
		Hashtable<String, QMDetailComponent> hash = new Hashtable<String, QMDetailComponent>();
		try {
			for (int i = 0; i < componentList.getLength(); i++) {
				Log.i(TAG, " - Component number : " + i);

				Element component = (Element) componentList.item(i);
				NamedNodeMap attributes = component.getAttributes();
				QMDetailComponent qmDetailComponent = new QMDetailComponent();
				qmDetailComponent.hasTabs = false;

				for (int x = 0; x < attributes.getLength(); x++) {
					Node node = attributes.item(x);
					Log.i(TAG, " ------- Component Detail Key :"
							+ node.getNodeName() + " -> Value :"
							+ node.getNodeValue());

					if (node.getNodeName().equals(ICON)) {
						qmDetailComponent.icon = node.getNodeValue();
					} else if (node.getNodeName().equals(CLASSNAME)) {
						qmDetailComponent.className = node.getNodeValue()
								.trim();
					} else if (node.getNodeName().equals(DETAILS_CLASSNAME)) {
						qmDetailComponent.detailsClassName = node
								.getNodeValue().trim();
					} else if (node.getNodeName().equals(TITLE)) {
						qmDetailComponent.title = node.getNodeValue();
					} else if (node.getNodeName().equals(POSITION)) {
						String val = node.getNodeValue();
						qmDetailComponent.position = Integer.parseInt(val);
					} else if (node.getNodeName().equals(PAGE_NUMBER)) {
						String val = node.getNodeValue();
						qmDetailComponent.pageNumber = Integer.parseInt(val);
					} else if (node.getNodeName().equals(EXTRA)) {
						String val = node.getNodeValue();
						qmDetailComponent.extra = val;
					} else if (node.getNodeName().equals(BACKGROUND)) {
						qmDetailComponent.background = node.getNodeValue();
					} else if (node.getNodeName().equals(HAS_TABS)) {
						// Exact "true" only, as in parse.
						qmDetailComponent.hasTabs = (node.getNodeValue()
								.equals("true") ? true : false);
					} else if (node.getNodeName().equals(REQUIRE_LOGIN)) {
						qmDetailComponent.requireLogin = (node.getNodeValue()
								.equals("true") ? true : false);
					} else if (node.getNodeName().equals(TYPE)) {
						qmDetailComponent.type = node.getNodeValue();
					} else {
						try {
							if (qmDetailComponent.arguments == null)
								qmDetailComponent.arguments = new Hashtable<String, String>();
							qmDetailComponent.arguments.put(node.getNodeName(),
									node.getNodeValue());
						} catch (Exception e) {

						}
					}
				}

				if (qmDetailComponent.hasTabs) {
					qmDetailComponent.tabs = parseTabs(component,
							qmDetailComponent.type == null ? ""
									: qmDetailComponent.type,
							qmDetailComponent.title == null ? ""
									: qmDetailComponent.title);
				}

				Hashtable<String, String> args = parseArguments(
						component, qmDetailComponent.type == null ? ""
								: qmDetailComponent.type,
						qmDetailComponent.title == null ? ""
								: qmDetailComponent.title);
				if (qmDetailComponent.arguments != null) {
					qmDetailComponent.arguments.putAll(args);
				} else {
					qmDetailComponent.arguments = args;
				}

				qmDetailComponent.headers = parseHeader(
						component, qmDetailComponent.type == null ? ""
								: qmDetailComponent.type,
						qmDetailComponent.title == null ? ""
								: qmDetailComponent.title);
				qmDetailComponent.listItems = parseListItems(
						component, qmDetailComponent.type == null ? ""
								: qmDetailComponent.type,
						qmDetailComponent.title == null ? ""
								: qmDetailComponent.title);

				// Hashtable.put throws NullPointerException when the element has no type
				// attribute. The outer catch then stops the whole loop. A repeated type replaces
				// the earlier entry.
				hash.put(qmDetailComponent.type, qmDetailComponent);
			}
		} catch (Exception e) {
			Log.e(TAG,
					"Failed Parsing 'application.xml' in the methode 'parseDetailComponent' - Can't give the Component Detail - You should check the log info above",
					e);
			Globals.killAppInDebug();
		}

		return hash;
	}

	/**
	 * Returns key/value pairs from <argument> elements inside the component's direct <arguments>
	 * children. Several <arguments> blocks are merged, and a later duplicate key overwrites an
	 * earlier one. On error, the pairs read so far are returned.
	 */
	private static Hashtable<String, String> parseArguments(Element _component,
			String _componentType, String _componentTitle) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		try {

			NodeList argumentsNodeList = _component.getChildNodes();
			Log.i(TAG, " ------- Component argument ");

			for (int childIndex = 0; childIndex < argumentsNodeList.getLength(); childIndex++) {
				Node nNodeArguments = argumentsNodeList.item(childIndex);

				// getChildNodes also returns text and comment nodes, so only Element children are
				// examined.
				if (nNodeArguments instanceof Element) {
					Element _node = (Element) argumentsNodeList
							.item(childIndex);
					// only direct "arguments" children of the component are read
					if (_node.getTagName() != null
							&& _node.getTagName().equals("arguments")) {
						// getElementsByTagName searches all descendants, so <argument> elements
						// nested at any depth under this <arguments> are picked up.
						NodeList argumentNodeList = _node
								.getElementsByTagName("argument");

						for (int j = 0; j < argumentNodeList.getLength(); j++) {
							Log.i(TAG, " ------- --------- argument number :"
									+ j);

							Node nNode = argumentNodeList.item(j);
							NamedNodeMap attributes = nNode.getAttributes();
							String nodeName = "";
							String nodeValue = "";

							for (int x = 0; x < attributes.getLength(); x++) {
								Node argNode = attributes.item(x);
								Log.i(TAG, " ------- --------- argument Key : "
										+ argNode.getNodeName() + " -> Value :"
										+ argNode.getNodeValue());
								if (argNode.getNodeName().equals(KEY)) {
									nodeName = argNode.getNodeValue();
								} else if (argNode.getNodeName().equals(VALUE)) {
									nodeValue = argNode.getNodeValue();
								}
							}

							// Both key and value must be non-empty. For example, key="id" with no
							// value attribute leaves nodeValue as "" and the pair is skipped.
							if (nodeName.length() > 0 && nodeValue.length() > 0) {
								hash.put(nodeName, nodeValue);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throwExceptionXmlParsing("parseArguments", _componentType,
					_componentTitle, e);
		}

		return hash;
	}

	/**
	 * Collects QMHeader objects from <header> elements under the component's direct <headers>
	 * children. Headers without a key attribute are dropped, and missing optional fields get
	 * defaults.
	 */
	private static ArrayList<QMHeader> parseHeader(final Element _component,
			String _componentType, String _componentTitle) {
		ArrayList<QMHeader> headerList = new ArrayList<QMHeader>();
		try {

			NodeList headersNodeList = _component.getChildNodes();
			Log.i(TAG, " ------- Component header ");

			for (int childIndex = 0; childIndex < headersNodeList.getLength(); childIndex++) {
				Node nNodeHeaders = headersNodeList.item(childIndex);

				if (nNodeHeaders instanceof Element) {
					Element _node = (Element) headersNodeList.item(childIndex);
					// only direct "headers" children of the component are read
					if (_node.getTagName() != null
							&& _node.getTagName().equals("headers")) {
						NodeList headerNodeList = _node
								.getElementsByTagName("header");

						for (int j = 0; j < headerNodeList.getLength(); j++) {
							Log.i(TAG, " ------- --------- header number :"
									+ j);

							Node nNode = headerNodeList.item(j);
							NamedNodeMap attributes = nNode.getAttributes();
							QMHeader qmHeader = new QMHeader();

							for (int x = 0; x < attributes.getLength(); x++) {
								Node argNode = attributes.item(x);
								Log.i(TAG, " ------- --------- header Key : "
										+ argNode.getNodeName() + " -> Value :"
										+ argNode.getNodeValue());

								if (argNode.getNodeName().equals("key")) {
									qmHeader.key = argNode.getNodeValue();
								} else if (argNode.getNodeName().equals("icon")) {
									qmHeader.icon = argNode.getNodeValue();
								} else if (argNode.getNodeName().equals(
										"titleOfActionClass")) {
									qmHeader.titleOfActionClass = argNode
											.getNodeValue();
								} else if (argNode.getNodeName().equals(
										"actionClass")) {
									qmHeader.actionClass = argNode
											.getNodeValue();
								} else if (argNode.getNodeName()
										.equals("gone")) {
									// gone is compared with null below, so here null means the
									// attribute was absent; only the exact text "true" sets it
									// true.
									qmHeader.gone = argNode.getNodeValue()
											.equals("true");
								}
							}

							if (qmHeader.key != null) {
								// Defaults are filled in only for headers that have a key, since
								// the rest are discarded.
								if (qmHeader.gone == null)
									qmHeader.gone = false;
								if (qmHeader.titleOfActionClass == null)
									qmHeader.titleOfActionClass = "";
								// contains relies on QMHeader.equals to skip repeated headers.
								if (!headerList.contains(qmHeader))
									headerList.add(qmHeader);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			throwExceptionXmlParsing("parseHeader", _componentType,
					_componentTitle, e);
		}

		return headerList;
	}

	/**
	 * Builds a QMListItem for each <listItem> element, parsing its attributes, tabs, nested
	 * arguments and headers the same way parse does for components. List items are not parsed
	 * inside list items here.
	 */
	private static ArrayList<QMListItem> parseListItems(Element _component,
			String _componentType, String _componentTitle) {
		ArrayList<QMListItem> items = new ArrayList<QMListItem>();

		// Runs before the try and searches all descendants, so <listItem> elements at any depth
		// under the component are returned in document order, including ones nested inside another
		// listItem.
		NodeList itemsNodeList = _component.getElementsByTagName("listItem");

		try {

			for (int i = 0; i < itemsNodeList.getLength(); i++) {
				Log.i(TAG, " ------- ** Component listItem ** ------- ");
				Log.i(TAG, " ------- --------- listItem number :" + i);

				// An exception at any item ends the loop; items already added are returned.
				Element item = (Element) itemsNodeList.item(i);
				NamedNodeMap attributes = item.getAttributes();
				QMListItem qmListItem = new QMListItem();

				for (int x = 0; x < attributes.getLength(); x++) {
					Node node = attributes.item(x);
					Log.i(TAG, " ------- --------- listItem Key : "
							+ node.getNodeName() + " -> Value :"
							+ node.getNodeValue());

					if (node.getNodeName().equals(CLASSNAME)) {
						qmListItem.className = node.getNodeValue().trim();
					} else if (node.getNodeName().equals(TYPE)) {
						qmListItem.type = node.getNodeValue();
					} else if (node.getNodeName().equals(TITLE)) {
						qmListItem.title = node.getNodeValue();
					} else if (node.getNodeName().equals(BACKGROUND)) {
						qmListItem.background = node.getNodeValue();
					} else if (node.getNodeName().equals(ICON)) {
						qmListItem.icon = node.getNodeValue();
					} else if (node.getNodeName().equals(EXTRA)) {
						qmListItem.extra = node.getNodeValue();
					} else if (node.getNodeName().equals(REQUIRE_LOGIN)) {
						qmListItem.requireLogin = (node.getNodeValue()
								.equals("true") ? true : false);
					} else if (node.getNodeName().equals(HAS_TABS)) {
						qmListItem.hasTabs = (node.getNodeValue().equals(
								"true") ? true : false);
					} else {
						try {
							if (qmListItem.arguments == null)
								qmListItem.arguments = new Hashtable<String, String>();
							qmListItem.arguments.put(node.getNodeName(),
									node.getNodeValue());
						} catch (Exception e) {

						}
					}
				}

				if (qmListItem.hasTabs) {
					qmListItem.tabs = parseTabs(item,
							qmListItem.type == null ? ""
									: qmListItem.type,
							qmListItem.title == null ? ""
									: qmListItem.title);
				}

				// As in parse, nested arguments override attribute-derived entries with the same
				// key.
				Hashtable<String, String> args = parseArguments(
						item, qmListItem.type == null ? ""
								: qmListItem.type,
						qmListItem.title == null ? ""
								: qmListItem.title);
				if (qmListItem.arguments != null) {
					qmListItem.arguments.putAll(args);
				} else {
					qmListItem.arguments = args;
				}

				qmListItem.headers = parseHeader(item,
						qmListItem.type == null ? "" : qmListItem.type,
						qmListItem.title == null ? ""
								: qmListItem.title);

				items.add(qmListItem);
			}
		} catch (Exception e) {
			throwExceptionXmlParsing("parseListItems", _componentType,
					_componentTitle, e);
		}

		return items;
	}

	/**
	 * Builds one QMTab per tab from the first <tab> element under the component. The counts of
	 * title and argument elements must be equal and above zero. Icons are required for each tab,
	 * and tabsClass is optional. On any error, the tabs built so far are returned.
	 */
	private static ArrayList<QMTab> parseTabs(Element _component,
			String _componentType, String _componentTitle) {
		ArrayList<QMTab> tabsList = new ArrayList<QMTab>();

		try {

			NodeList tabs = _component.getElementsByTagName("tab");
			Log.i(TAG, " ------- Component Tab ");

			// With no <tab> descendant, item(0) is null and the next call throws
			// NullPointerException; the catch logs it and an empty list is returned.
			Element tabsElements = (Element) tabs.item(0);
			NodeList titleNodeList = tabsElements.getElementsByTagName("titles");
			NodeList argNodeList = tabsElements
					.getElementsByTagName("arguments");
			NodeList iconNodeList = tabsElements.getElementsByTagName("icons");
			// These two lookups start from the component, not from the tab element, so a matching
			// element anywhere under the component is used.
			NodeList headerNodeList = _component
					.getElementsByTagName("headers");
			NodeList tabsClassNodeList = _component
					.getElementsByTagName("tabsClass");

			// Titles
			Node titleNode = titleNodeList.item(0);
			// Arguments
			Node argumentNode = argNodeList.item(0);
			// Icons
			Node iconNode = iconNodeList.item(0);
			// Headers
			Node headerNode = headerNodeList.item(0);
			// Tabs class
			Node tabsClassNode = tabsClassNodeList.item(0);

			// Titles
			int numberOfTitles = 0;
			// A missing <titles> element makes titleNode null, which throws here and is caught
			// below.
			if (titleNode.getNodeType() == Node.ELEMENT_NODE) {
				Element titleElement = (Element) titleNode;
				NodeList _titleElementNodeList = titleElement
						.getElementsByTagName("title");
				numberOfTitles = _titleElementNodeList.getLength();
			}

			// Arguments
			int numberOfArguments = 0;
			if (argumentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element argumentElement = (Element) argumentNode;
				NodeList _argumentElementNodeList = argumentElement
						.getElementsByTagName("argument");
				// Any <argument> descendant of the first <arguments> is counted, at any depth.
				numberOfArguments = _argumentElementNodeList.getLength();
			}

			// Example: 3 titles and 2 arguments take the uneven branch, so no tabs are built and
			// an empty list is returned.
			if (numberOfTitles == 0 || numberOfArguments == 0) {
				throwExceptionXmlParsing(
						"parseTabs",
						_componentType,
						_componentTitle,
						new Exception(
								"Tabs doesn't have any children"));
			} else if (numberOfTitles != numberOfArguments) {
				throwExceptionXmlParsing(
						"parseTabs",
						_componentType,
						_componentTitle,
						new Exception(
								"Tabs have uneven title and arguments."));

			} else {

				// Equal to numberOfTitles at this point, since the uneven case was rejected.
				int numberOfTabs = numberOfArguments;

				for (int k = 0; k < numberOfTabs; k++) {
					QMTab aTab = new QMTab();
					Log.i(TAG, " ------- --------- Tab number : " + k);

					// Titles
					if (titleNode.getNodeType() == Node.ELEMENT_NODE) {
						Element titleElement = (Element) titleNode;
						NodeList _titleElementNodeList = titleElement
								.getElementsByTagName("title");
						Element fstTitleElementNode = (Element) _titleElementNodeList
								.item(k);
						NodeList fstTitleEleNodeList = fstTitleElementNode
								.getChildNodes();
						// The title text is the value of the element's first child node. An empty
						// <title/> has no child, so item(0) is null and the resulting exception
						// ends the loop, keeping only the tabs already added.
						aTab.title = fstTitleEleNodeList.item(0)
								.getNodeValue();
						Log.i(TAG, " ------- --------- Tab Key :title -> Value :"
								+ aTab.title);
					}

					// Arguments
					if (argumentNode.getNodeType() == Node.ELEMENT_NODE) {
						Element argumentElement = (Element) argumentNode;
						NodeList _argumentElementNodeList = argumentElement
								.getElementsByTagName("argument");
						Element fstArgElementNode = (Element) _argumentElementNodeList
								.item(k);
						NodeList fstArgEleNodeList = fstArgElementNode
								.getChildNodes();
						// Like titles, an empty <argument/> inside tabs throws here.
						aTab.argument = (String) fstArgEleNodeList.item(0)
								.getNodeValue();
						Log.i(TAG,
								" ------- --------- Tab Key :argument -> Value :"
										+ aTab.argument);
					}

					// Icons
					if (iconNode.getNodeType() == Node.ELEMENT_NODE) {
						Element iconElement = (Element) iconNode;
						NodeList _iconElementNodeList = iconElement
								.getElementsByTagName("icon");
						Element fstIconElementNode = (Element) _iconElementNodeList
								.item(k);
						NodeList fstIconEleNodeList = fstIconElementNode
								.getChildNodes();
						aTab.icon = (String) fstIconEleNodeList.item(0)
								.getNodeValue();
						Log.i(TAG, " ------- --------- Tab Key :icon -> Value :"
								+ aTab.icon);
					}

					// tabsClass
					if (tabsClassNode != null
							&& tabsClassNode.getNodeType() == Node.ELEMENT_NODE) {
						Element tabClassElement = (Element) tabsClassNode;
						NodeList _tabClassElementNodeList = tabClassElement
								.getElementsByTagName("tabClass");
						Element fstTabClassElementNode = (Element) _tabClassElementNodeList
								.item(k);
						NodeList fstTabClassEleNodeList = fstTabClassElementNode
								.getChildNodes();
						aTab.tabClass = (String) (fstTabClassEleNodeList.item(0) == null ? ""
								: fstTabClassEleNodeList.item(0).getNodeValue());
						Log.i(TAG,
								" ------- --------- Tab Key :tabClass -> Value :"
										+ aTab.tabClass);
					}

					tabsList.add(aTab);
				}
			}

		} catch (Exception e) {
			throwExceptionXmlParsing("parseTabs", _componentType,
					_componentTitle, e);
		}

		return tabsList;
	}

	/**
	 * Despite its name, nothing is thrown here. It logs the method, type and title, then calls
	 * Globals.killAppInDebug, and if that returns, the caller carries on and returns its partial
	 * result.
	 */
	private static void throwExceptionXmlParsing(String method,
			String _componentType, String _componentTitle, Exception _exception) {
		Log.e(TAG,
				"Failed Parsing 'application.xml' in the method '" + method
						+ "' - ERROR in the Component with Type : '"
						+ _componentType + "' and Title : '" + _componentTitle
						+ "'", _exception);
		Globals.killAppInDebug();
	}

}
