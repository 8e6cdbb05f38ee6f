/*
 * Gson fills the list from the JSON key "announcement", alongside the inherited status and
 * message.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of announcement: the image links of the game's announcements.
 */
public class AnnouncementResponse extends CommonResponse {

    /**
     * Null when the answer has no "announcement" key.
     */
    @SerializedName("announcement")
    private List<String> mAnnouncementList;
}
