/*
 * Holds one cast or crew credit of a programme, read from a JSON object, stored through the app's
 * Serializer, passed between Android components as a Parcelable, and shown as a followable list
 * item. The seven text fields are the persistent data; follow and topic flags plus the topic
 * object are runtime state set by callers. The JSON reader, the Serializer pair and the Parcel
 * pair each handle the seven strings in one fixed order, and only the Parcel form also carries two
 * of the flags.
 */
package epg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewTopic;
import com.beldetro.android.caa.ui.shared.lists.BmyListItem;
import com.beldetro.android.caa.utils.ColorUtils;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.IOException;
import java.util.Locale;

import tracking.easytracker.beldetro.GaToken;

public class EpgCredit implements Parcelable, Serializable, Followable, BmyListItem {
    private String id;
    private String role;
    private String character;
    private String name;
    private String topic_url;
    private String image_template;
    private String feed_id;

    /**
     * Runtime state; not written by serialize, and of these four only mIsFollowing and
     * mIsFollowInfoRetrieved go into a Parcel.
     */
    private boolean mIsFollowing;
    private boolean mIsFollowInfoRetrieved;
    private boolean mIsTopicInfoRetrieved;
    private CastAndCrewTopic mTopic;

    /**
     * Reads one JSON object, keeping only the seven known string fields and skipping any other
     * value; a field absent from the JSON stays null.
     */
    public EpgCredit(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldName = reader.nextName();
            if ("id".equals(fieldName)) {
                id = reader.nextString();
            } else if ("role".equals(fieldName)) {
                role = reader.nextString();
            } else if ("character".equals(fieldName)) {
                character = reader.nextString();
            } else if ("name".equals(fieldName)) {
                name = reader.nextString();
            } else if ("topic_url".equals(fieldName)) {
                topic_url = reader.nextString();
            } else if ("image_template".equals(fieldName)) {
                image_template = reader.nextString();
            } else if ("feed_id".equals(fieldName)) {
                feed_id = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public EpgCredit() {
    }

    @Override
    public void deserialize(Deserializer input) throws IOException {
        id = input.readString();
        role = input.readString();
        character = input.readString();
        name = input.readString();
        topic_url = input.readString();
        image_template = input.readString();
        feed_id = input.readString();
    }

    @Override
    public void serialize(Serializer output) throws IOException {
        output.writeString(id);
        output.writeString(role);
        output.writeString(character);
        output.writeString(name);
        output.writeString(topic_url);
        output.writeString(image_template);
        output.writeString(feed_id);
    }

    public String getCreditId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getCharacter() {
        return character;
    }

    public String getTopicUrl() {
        return topic_url;
    }

    /**
     * The follow identity is feed_id, not the credit id, which getCreditId returns.
     */
    @Override
    public String getId() {
        return feed_id;
    }

    @Override
    public String getImageUrl() {
        return getImageUrl(ImageAspect.SQUARE);
    }

    /**
     * Returns null for a null or empty template; otherwise replaces "{aspect}" with the lower-case
     * enum name, so "x/{aspect}.jpg" with PROFILE becomes "x/profile.jpg".
     */
    public String getImageUrl(ImageAspect imageAspect) {
        return TextUtils.isEmpty(image_template)
                ? null
                : image_template.replace("{aspect}", imageAspect.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public int getAccentColor() {
        return ColorUtils.getDefaultColor();
    }

    @Override
    public boolean isFollowing() {
        return mIsFollowing;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        this.mIsFollowing = isFollowing;
    }

    public void setIsFollowInfoRetrieved(boolean isFollowInfoRetrieved) {
        this.mIsFollowInfoRetrieved = isFollowInfoRetrieved;
    }

    public boolean isFollowInfoRetrieved() {
        return mIsFollowInfoRetrieved;
    }

    public void setIsTopicInfoRetrieved(boolean isTopicInfoRetrieved) {
        this.mIsTopicInfoRetrieved = isTopicInfoRetrieved;
    }

    public boolean isTopicInfoRetrieved() {
        return mIsTopicInfoRetrieved;
    }

    public void setTopic(CastAndCrewTopic topic) {
        this.mTopic = topic;
    }

    public CastAndCrewTopic getTopic() {
        return mTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(role);
        dest.writeString(character);
        dest.writeString(name);
        dest.writeString(topic_url);
        dest.writeString(image_template);
        dest.writeString(feed_id);
        dest.writeByte((byte) (mIsFollowing ? 1 : 0));
        dest.writeByte((byte) (mIsFollowInfoRetrieved ? 1 : 0));
    }

    public static final Parcelable.Creator<EpgCredit> CREATOR
            = new Parcelable.Creator<EpgCredit>() {
        @Override
        public EpgCredit createFromParcel(Parcel in) {
            return new EpgCredit(in);
        }

        @Override
        public EpgCredit[] newArray(int size) {
            return new EpgCredit[size];
        }
    };

    /**
     * Used only by CREATOR to rebuild a credit from a Parcel.
     */
    private EpgCredit(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        role = in.readString();
        character = in.readString();
        name = in.readString();
        topic_url = in.readString();
        image_template = in.readString();
        feed_id = in.readString();
        // Only the byte 1 restores true; any other value reads as false.
        mIsFollowing = in.readByte() == 1;
        mIsFollowInfoRetrieved = in.readByte() == 1;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubtitle() {
        // The character name is preferred, falling back to the role when character is null or
        // empty.
        return !TextUtils.isEmpty(character) ? character : role;
    }

    @Override
    public GaToken getGaToken() {
        return GaToken.CELEB;
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    @Override
    public FollowableType getFollowableType() {
        return FollowableType.CELEBRITY;
    }

    public enum ImageAspect {
        PROFILE,
        SQUARE
    }
}
