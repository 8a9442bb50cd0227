/*
 * Describes one configured app component: its icons, title, the class names used to launch it and
 * its details, nested tabs, headers and list items, and a table of string arguments. The argument
 * getters fall back to a default when the table is null or has no such key. compareTo orders
 * components by position. clone copies field by field into a new instance.
 */
package com.dralatix.quickstart.configuration;

import java.util.ArrayList;
import java.util.Hashtable;

public class QMComponent implements Comparable<QMComponent>, Cloneable {
	
	public static final String ADD_NOTES  	 		 = "AddNotes";
	public static final String EXPORT_NOTES  	 	 = "ExportNotes";
	public static final String MY_FAVOURITE_TYPE  	 = "FavouriteType";
	
	public static final String vSORT_BY_FIRSTNAME  	 = "First";
	public static final String vSORT_BY_LASTNAME  	 = "Last";
	public static final String aSORT  	 			 = "SortBy";
	public static final String aSHOW_IMAGE 			 = "ShowImage";
	public static final String ACTIVITY_TYPE 		 = "ActivityType";
	public static final String TYPE_LISTING 		 = "TypeListing";
	
	public static final String ARG_TAB_CLASS 		 = "GeneralTabClass";
	
	public static final String TYPE_ACTION_BAR 		 = "TypeActionBar";
	public static final String ARG_VENUE_HAS_INTERACTIVE_MAP         = "HasInteractiveMap";
	
	public static final String PLUS_TIME_INTERVAL	 = "PlusTimeInterval";
	public static final String SETTING_KEY	 		 = "SettingKey";
	
	public static final String MESSAGE_COMPOSER		 = "MessageComposer";
	public static final String ALLOW_MULTIPLE_RECIPIENT =  "AllowMultipleRecipient";
	
	public static final String ASSET		 = "Asset"; 
	public static final String SHOW_DIALOG	 = "ShowDialog";
	public static final String ADD_TO_MY_SCHEDULE	 = "AddToMySchedule";
	public static final String COMPONENT_INDEX	 = "component_index";
	public static final String LIST_ITEM_INDEX	 = "list_item_index";
	public static final String SHOW_BOOTH_NUMBER	 = "ShowBoothNumber";
	public static final String SHOW_DISCLAIMER	 = "showDisclaimer";
	public static final String LIST_WITH_HEADER	 = "ListWithHeaders";  
	public static final String ZOOMING	= "Zooming";
	public static final String EMAIL_SUBJECT	= "Subject";
	public static final String TO_EMAIL_ADDRESS	= "To";
	public static final String SHOW_NAVIGATION = "ShowNavigation";
	public static final String LAUNCH_IN_DEVICE_BROWSER = "LaunchDeviceBrowser";
	public static final String LOAD_FROM_WEB = "LoadFromWeb";
	public static final String TITLE = "Title";
	
	public String icon;
	public String focusIcon;
	public String className;
	public String detailsClassName;
	public String title;
	
	public int position;
	public int pageNumber;
	public boolean hasTabs;
	public String type="";
	
	public ArrayList<QMTab> tabs;
	public ArrayList<QMHeader> headers;
	public QMComponent detailsComponent;
	public boolean requireLogin = false;
	public String background="";
	
	public String extra;
	
	/**
	 * May be null, and every argument getter treats null the same as a missing key.
	 */
	public Hashtable<String, String> arguments;
	public String scanType;
	
	public ArrayList<QMListItem> listItems;
	
	
	
	 /**
	  * Returns "" when the key is absent. Hashtable cannot hold null values, so a key that is
	  * present always yields a non-null string.
	  */
	 public String getArgument(String title){
			return (arguments != null && arguments.containsKey(title))?arguments.get(title):"";
	 }
	 
	 public String getArgument(String title, String defaultString){
			return (arguments != null && arguments.containsKey(title))?arguments.get(title):defaultString;
	 }
	 
	 /**
	  * Only the exact string "true" gives true. For example, "TRUE" or "yes" gives false, and the
	  * default is used only when the key is absent.
	  */
	 public boolean getArgumentBoolean(String title, boolean defaultBool){
			return (arguments != null && arguments.containsKey(title))?arguments.get(title).equals("true"):defaultBool;
	}
	
	/**
	 * Sorts in ascending position. For example, positions 2 and 5 compare as negative, and equal
	 * positions compare as 0.
	 */
	@Override
	public int compareTo(QMComponent component) {
		return new Integer(this.position).compareTo(new Integer(component.position));
	}
	
	/**
	 * A shallow copy: tabs, headers, listItems, arguments and detailsComponent are shared with the
	 * original, so changing them through the copy also changes the original. scanType is not
	 * copied and stays null in the copy. super.clone is not called, so a subclass calling this
	 * still gets a plain QMComponent.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
        QMComponent c = new QMComponent();
        c.icon = icon;
        c.focusIcon = focusIcon;
        c.className = className;
        c.detailsClassName = detailsClassName;
        c.title = title;
        c.position = position;
        c.pageNumber = pageNumber;
        c.hasTabs = hasTabs;
        c.type = type;
        c.tabs = tabs;
        c.headers = headers;
        c.detailsComponent = detailsComponent;
        c.requireLogin = requireLogin;
        c.background = background;
        c.arguments = arguments;
        c.listItems = listItems;
        c.extra = extra;
        return c;
    }

}
