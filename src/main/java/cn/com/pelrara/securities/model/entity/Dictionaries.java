/*
 * Read-only dictionary entry: it exposes code, display text and selection tag through getters, and
 * nothing in the class sets the fields.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * <b>功能描述：</b>字典项（如事故类型）：name 为代码，text 为显示文字，tag 为 "Single"/"Multiple" <br>
 */
public class Dictionaries {
    private String name;
    private String text;
    private String tag;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}
