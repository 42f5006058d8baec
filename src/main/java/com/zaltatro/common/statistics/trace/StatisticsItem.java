package com.zaltatro.common.statistics.trace;

/**
 * One statistics event definition: its numeric id, the place it happens, the kind of action and a
 * description. An optional label is sent with every report of the item.
 */
public class StatisticsItem {
    protected final int id;
    protected String name;
    protected final String type;
    protected final String desc;
    protected String label;
    protected String source;

    public StatisticsItem(int id, String name, String type, String desc) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.desc = desc;
    }

    public StatisticsItem(int id, String name) {
        this(id, name, "", "");
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    /** Names the page the item is reported from; the same item object is reused, so this sticks. */
    public void setPageName(String name) {
        this.name = name;
    }

    public String getValue() {
        return name;
    }

    public void setValue(String value) {
        this.name = value;
    }

    /** The kind of action, e.g. a click or a show. */
    public String getAction() {
        return type;
    }

    public String getResult() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public StatisticsItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getSource() {
        return source;
    }

    /** The source sent with every report of the item that sets none itself. */
    public StatisticsItem setSource(String source) {
        this.source = source;
        return this;
    }

    public StatisticsItem setFo(String source) {
        return setSource(source);
    }

    protected String dest;

    public String getDest() {
        return dest;
    }

    public StatisticsItem setDest(String dest) {
        this.dest = dest;
        return this;
    }

    /** The item as a log line. */
    public String a() {
        return toString();
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }
}
