/*
 * Makes QMListItem copyable through clone(), which builds a fresh QMListItem with the no-argument
 * constructor and assigns the listed fields one by one from the object super.clone() returns.
 * Object-valued fields therefore refer to the same objects in both copies, and any field not
 * listed keeps the constructor's value.
 */
package com.dralatix.quickstart.configuration;

public class QMListItem extends QMComponent implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        QMComponent t = (QMComponent)super.clone();
        QMListItem c = new QMListItem();
        c.icon = t.icon;
        c.focusIcon = t.focusIcon;
        c.className = t.className;
        c.detailsClassName = t.detailsClassName;
        c.title = t.title;
        c.position = t.position;
        c.pageNumber = t.pageNumber;
        c.hasTabs = t.hasTabs;
        c.type = t.type;
        c.tabs = t.tabs;
        c.headers = t.headers;
        c.detailsComponent = t.detailsComponent;
        c.requireLogin = t.requireLogin;
        c.background = t.background;
        c.arguments = t.arguments;
        c.listItems = t.listItems;
        c.extra = t.extra;
        return c;
    }
}
