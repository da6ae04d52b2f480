package com.beldetro.android.caa.externalnetworks.facebook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A Facebook user as the Graph API gives it ("me" or a user id). Facebook writes the birthday as
 * MM/dd/yyyy.
 */
public class FBUserResponse {

    private static final String BIRTHDAY_FORMAT = "MM/dd/yyyy";

    private String id;
    private String name;
    private String username;
    private String email;
    private String birthday;
    private String link;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getLink() {
        return link;
    }

    public String getBirthdayString() {
        return birthday;
    }

    /**
     * @return the birthday at midnight in the device's time zone, or null when Facebook gave none
     * @throws ParseException when the birthday is not MM/dd/yyyy
     */
    public Calendar getBirthday() throws ParseException {
        if (birthday == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(birthday));
        return calendar;
    }
}
