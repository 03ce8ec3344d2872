/*
 * Rebuilds a User from a Parcel by reading its fields in the order User.writeToParcel writes them:
 * userId, sex, birthday milliseconds, ageGroup, then an attribute count followed by that many
 * Attribute parcelables.
 */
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
    public final Object createFromParcel(final Parcel source) {
        final Long userIdValue = source.readLong();
        // writeToParcel stores a missing userId as 0, so 0 is read back as null; a real userId of
        // 0 also returns as null.
        final Long userId = userIdValue.equals(new Long(0)) ? null : userIdValue;
        final Integer sexValue = source.readInt();
        // A sex of 0 likewise becomes null, so writeXml then omits the sex attribute.
        final Integer sex = sexValue.intValue() == 0 ? null : sexValue;

        final Long birthdayMilliseconds = source.readLong();
        // 0 milliseconds stands for no birthday here.
        final Date birthday = birthdayMilliseconds.equals(new Long(0)) ? null : new Date(birthdayMilliseconds);

        final String ageGroup = source.readString();
        final ArrayList attributes = new ArrayList();

        final int numAttributes = source.readInt();
        for (int i = 0; i < numAttributes; i++) {
            attributes.add(source.readParcelable(Attribute.class.getClassLoader()));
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
