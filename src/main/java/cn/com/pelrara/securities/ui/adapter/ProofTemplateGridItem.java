/*
 * Describes one cell in the proof-template grid, with a mutable bitmap and error flag that the
 * adapter reads on every bind.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.graphics.Bitmap;

/**
 * 取证宫格的一项：模板名称、说明、显示的图片及是否有错误
 */
public class ProofTemplateGridItem {
    public String proofTemplateName;
    public String description;
    /**
     * May be null, for example after ProofTemplateGridAdapter.clearTemplateBmp, and the cell then
     * shows no image.
     */
    public Bitmap bitmap;
    /**
     * When true, the cell shows its error marker.
     */
    public boolean isError;

    public ProofTemplateGridItem(String proofTemplateName, String description, Bitmap bitmap, boolean isError) {
        this.proofTemplateName = proofTemplateName;
        this.description = description;
        this.bitmap = bitmap;
        this.isError = isError;
    }
}
