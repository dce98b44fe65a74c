/*
 * Saved view state that carries, beside the parent state, a map from string keys to Bundles.
 * Parceling writes the parent state, then a count, then all keys as a string array and all values
 * as a typed Bundle array. The Parcel constructor reads those back in the same order and rebuilds
 * the map pairwise by index. The platform uses CREATOR to recreate the object, passing a class
 * loader when it has one.
 */
package app.state;

import text.StringBuilderHelper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import collection.ArrayMap;
import customview.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * The loader-less overload passes null as the loader, which the constructor forwards to the
     * parent state.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
    public final ArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count must be read first, because both arrays are sized from it before their
        // contents are read.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);
        this.states = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            // Keys and values line up by index, since writeToParcel filled both arrays from the
            // same map position.
            this.states.put(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mSuperState, flags);
        int size = this.states.mSize;
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Walks the map by position so keys[i] and values[i] stay paired; for example, two entries
        // write a count of 2, then two keys, then two Bundles.
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            values[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderHelper.newBuilder("ExtendableSavedState{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" states=");
        sb.append(this.states);
        sb.append("}");
        return sb.toString();
    }
}
