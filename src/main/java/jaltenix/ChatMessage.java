/*
 * Wraps a native object, held by an integer refnum, whose fields O and D are read and written only
 * through native getters and setters. Both constructors register the wrapper with Seq, and equals,
 * hashCode and toString read the fields live, so they show the native state at the time of the
 * call.
 */
package jaltenix;

import go.Seq;

import java.util.Arrays;

public final class ChatMessage implements Seq.Proxy {
    private final int refnum;

    
    static { Jaltenix.touch(); }
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps a refnum that already exists on the native side; the public constructor gets a new one
     * from __New instead.
     */
    ChatMessage(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public ChatMessage() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public final native long getO();
    public final native void setO(long v);
    
    public final native String getD();
    public final native void setD(String v);
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage that = (ChatMessage)o;
        boolean eq;
        long O = getO();
        long thatO = that.getO();
        eq = O == thatO;
        if (!eq) { return false; }
        String D = getD();
        String thatD = that.getD();
        if (D == null) {
            eq = thatD == null;
        } else {
            eq = D.equals(thatD);
        }
        if (!eq) { return false; }
        return true;
    }
    
    @Override public int hashCode() {
        // The hash uses boxed O and D, so a setter call changes it; a wrapper kept in a hash set
        // should not be changed.
        return Arrays.hashCode(new Object[] {getO(), getD()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ChatMessage").append("{");
        b.append("O:").append(getO()).append(",");
        b.append("D:").append(getD()).append(",");
        return b.append("}").toString();
    }
}
