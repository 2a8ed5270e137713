package com.ralnolor.newsapplication.danmu.model;

import java.util.List;

/**
 * One danmaku as the screens hand it to DanmuController: type 1 is a user comment that can be
 * praised, any other type a plain line of text.
 */
public class DanmakuEntity {

    private int type;
    private String id;
    private String name;
    private String avatar;
    private int level;
    private String content;
    private int praiseCount;
    /** is_praise of the comment: "0" not yet praised by this user, "1" praised. */
    private String praised;
    private List<CharSequence> richMessages;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public List<CharSequence> getRichMessages() {
        return richMessages;
    }
}
