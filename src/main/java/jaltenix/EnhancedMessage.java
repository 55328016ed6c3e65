/*
 * Wraps a native object, held by an integer refnum, with one field, ContactImage, reached only
 * through native accessors. Equality, hash and text form all read that field live, so two wrappers
 * with different refnums are equal whenever their ContactImage strings match, with null equal only
 * to null.
 */
package jaltenix;

import go.Seq;

import java.util.Arrays;

public final class EnhancedMessage implements Seq.Proxy {
    private final int refnum;

    
    static { Jaltenix.touch(); }
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    EnhancedMessage(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public EnhancedMessage() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public final native String getContactImage();
    public final native void setContactImage(String v);
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EnhancedMessage)) {
            return false;
        }
        EnhancedMessage that = (EnhancedMessage)o;
        boolean eq;
        String ContactImage = getContactImage();
        String thatContactImage = that.getContactImage();
        if (ContactImage == null) {
            eq = thatContactImage == null;
        } else {
            eq = ContactImage.equals(thatContactImage);
        }
        if (!eq) { return false; }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getContactImage()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EnhancedMessage").append("{");
        // For a value x the output is EnhancedMessage{ContactImage:x,}, with the trailing comma
        // kept.
        b.append("ContactImage:").append(getContactImage()).append(",");
        return b.append("}").toString();
    }
}
