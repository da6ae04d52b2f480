// Stand-in for the UserVoice SDK (not served): only the members the app calls.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private final String site;
    private int forumId;
    private Map<String, String> customFields = new HashMap<String, String>();

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public int getForumId() {
        return forumId;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }
}
