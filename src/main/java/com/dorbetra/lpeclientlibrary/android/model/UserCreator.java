package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the creator of an LPE user.
 */
final class UserCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel arg0) {
        // Read order mirrors User.writeToParcel: userId, sex, birthday, ageGroup, count, then the
        // attributes.
        final Long userIdValue = arg0.readLong();
        // 0 is the marker for a missing userId.
        final Long userId = userIdValue.equals(new Long(0)) ? null : userIdValue;
        final Integer sexValue = arg0.readInt();
        final Integer sex = sexValue.intValue() == 0 ? null : sexValue;

        final Long birthdayMiliseconds = arg0.readLong();
        final Date birthday = birthdayMiliseconds.equals(new Long(0)) ? null : new Date(birthdayMiliseconds);

        final String ageGroup = arg0.readString();
        final ArrayList attributes = new ArrayList();

        // Exactly this many attribute parcelables follow. A count of 0 yields an empty list, never
        // null.
        final int numAttributes = arg0.readInt();
        for (int i = 0; i < numAttributes; i++) {
            // Attribute's class loader lets the Parcel locate the Attribute creator.
            attributes.add(arg0.readParcelable(Attribute.class.getClassLoader()));
        }
        return new User(userId, sex, birthday, ageGroup, attributes);
    }

    /**
     * Creates an array of User.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new User[size];
    }

}
