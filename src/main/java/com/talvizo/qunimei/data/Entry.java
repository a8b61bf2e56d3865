/*
 * Declares the contract shared by items in a channel list: a kind from TYPE, the owning channel, a
 * sequence number and an ID, plus JSON output through Jsonize.
 */
package com.talvizo.qunimei.data;

public interface Entry extends Jsonize { // 单个值;
    public enum TYPE {
        NEWS("news"),
        TUWEN("tuwen"),
        PHOTO("photo"),
        TOPIC("topic"),
        AD("ad"),
        UNKNOWN("unknown")
        ;

        String mTypeName;

        TYPE(String typeName) {
            mTypeName = typeName;
        }

        public final String getTypeName() {
            return mTypeName;
        }
    }

    public TYPE getEntryType();

    public AbsChannel getOwner();

    public long getSequenceNumber();

    public String getID();
}
