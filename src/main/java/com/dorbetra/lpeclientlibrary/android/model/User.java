package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE user.
 */
public class User implements Parcelable, XmlWritable {
    /** Tag for log entries. */
    private static final String TAG = User.class.getName();

    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new UserCreator();

    private Long userId;

    private Integer sex;

    private Date birthday;

    private String ageGroup;

    private ArrayList attributes;

    /**
     * Creates a new instance.
     */
    public User() {
        // A null userId leaves the userId attribute out of the XML.
        this.userId = null;
        this.attributes = new ArrayList();
    }

    /**
     * Creates a new instance.
     * 
     * @param userId The userId attribute.
     * @param sex The sex attribute.
     * @param birthday The birthday attribute.
     * @param ageGroup The ageGroup attribute.
     * @param attributes The attributes element.
     */
    User(final Long userId, final Integer sex, final Date birthday, final String ageGroup, final ArrayList attributes) {
        this.userId = userId;
        this.sex = sex;
        this.birthday = birthday;
        this.ageGroup = ageGroup;
        this.attributes = attributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "user");
        // User Id
        if (userId != null) {
            serializer.attribute(null, "userId", Long.toString(userId.longValue()));
        }
        // Sex
        if (sex != null) {
            // Codes are mapped as 1 to MALE and 2 to FEMALE. Any other non-null value, such as 0
            // or 3, is written as UNKNOWN.
            String sexString = "UNKNOWN";
            switch (sex.intValue()) {
                case 1:
                    sexString = "MALE";
                    break;
                case 2:
                    sexString = "FEMALE";
                    break;
                default:
                    sexString = "UNKNOWN";
            }
            serializer.attribute(null, "sex", sexString);
        }
        // Birthday
        if (birthday != null) {
            serializer.attribute(null, "birthday", XmlUtils.formatDate(birthday));
        }
        // Age Group
        if (ageGroup != null) {
            serializer.attribute(null, "ageGroup", ageGroup);
        }
        // Attributes
        if (attributes != null && attributes.isEmpty() == false) {
            serializer.startTag(null, "attributes");
            for (Attribute attribute : (ArrayList<Attribute>) attributes) {
                attribute.writeXml(serializer);
            }
            serializer.endTag(null, "attributes");
        }
        serializer.endTag(null, "user");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A missing userId or sex is written as 0
        dest.writeLong(userId == null ? 0L : userId);
        // UserCreator reads 0 back as null, so a userId or sex of 0 does not survive a round trip.
        dest.writeInt(sex == null ? 0 : sex);
        // A birthday of 0 ms also comes back as null.
        dest.writeLong(birthday == null ? 0 : birthday.getTime());
        dest.writeString(ageGroup);

        // Write how many attributes we have
        dest.writeInt(attributes == null ? 0 : attributes.size());
        // The attributes follow their count, one parcelable each, in list order.
        if (attributes != null) {
            for (Attribute attribute : (ArrayList<Attribute>) attributes) {
                dest.writeParcelable(attribute, flags);
            }
        }
    }
}
