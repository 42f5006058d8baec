package com.zaltatro.dto.sing.main;

/** The float ad of the K-song main page: its picture, texts, button label and what a click does (actionType with its actionData). */
public class KtvFloatAd {
    private long id;
    private String title;
    private String content;
    private String img;
    private String button;
    /** 1 web page, 2 app download, 3 in-app jump, 4 sing module, 5 mini program, 6 VIP page. */
    private int actionType;
    private KtvAdActionData actionData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public KtvAdActionData getActionData() {
        return actionData;
    }

    public void setActionData(KtvAdActionData actionData) {
        this.actionData = actionData;
    }
}
