/*
 * Wraps a native object held by an integer refnum, with three string fields, Name, Onion and
 * ImagePath, reached only through native accessors. equals compares them in that order and stops
 * at the first mismatch, treating two nulls as equal; hashCode and toString read the same three
 * fields live, so any setter call changes both results.
 */
package jaltenix;

import go.Seq;

import java.util.Arrays;

public final class Profile implements Seq.Proxy {
    private final int refnum;

    
    static { Jaltenix.touch(); }
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Package-private: wraps a refnum that already exists natively, unlike the public constructor,
     * which creates one with __New.
     */
    Profile(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public Profile() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public final native String getName();
    public final native void setName(String v);
    
    public final native String getOnion();
    public final native void setOnion(String v);
    
    public final native String getImagePath();
    public final native void setImagePath(String v);
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Profile)) {
            return false;
        }
        Profile that = (Profile)o;
        boolean eq;
        String Name = getName();
        String thatName = that.getName();
        if (Name == null) {
            eq = thatName == null;
        } else {
            eq = Name.equals(thatName);
        }
        if (!eq) { return false; }
        String Onion = getOnion();
        String thatOnion = that.getOnion();
        if (Onion == null) {
            eq = thatOnion == null;
        } else {
            eq = Onion.equals(thatOnion);
        }
        if (!eq) { return false; }
        String ImagePath = getImagePath();
        String thatImagePath = that.getImagePath();
        if (ImagePath == null) {
            eq = thatImagePath == null;
        } else {
            eq = ImagePath.equals(thatImagePath);
        }
        if (!eq) { return false; }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getName(), getOnion(), getImagePath()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Profile").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Onion:").append(getOnion()).append(",");
        // For values a, b and c the output is Profile{Name:a,Onion:b,ImagePath:c,}, and a null
        // field prints as null.
        b.append("ImagePath:").append(getImagePath()).append(",");
        return b.append("}").toString();
    }
}
