/*
 * Carries a single int position through view state saving. writeToParcel appends it after the
 * superclass state, and CREATOR rebuilds the object through the parcel constructor, which reads
 * the values back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class PositionSavedState extends View.BaseSavedState {
    /**
     * Android looks up the static field by this exact name to recreate the saved state from a
     * parcel.
     */
    public static final Parcelable.Creator CREATOR;
    public final int position;

    static {
        CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(final Parcel parcel) {
                return new PositionSavedState(parcel);
            }

            @Override
            public final Object[] newArray(final int size) {
                return new PositionSavedState[size];
            }
        };
    }

    public PositionSavedState(final Parcel parcel) {
        super(parcel);
        // Must come after super(parcel) has consumed the base state, mirroring the write order in
        // writeToParcel.
        this.position = parcel.readInt();
    }

    public PositionSavedState(final Parcelable parcelable, final int position) {
        super(parcelable);
        this.position = position;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.position);
    }

}
