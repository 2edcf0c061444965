/*
 * Holds one memo's database id and its text; getters and setters read and replace the two fields.
 */
package jp.norvemex.mb.bhssimple.Memo;

public class MemoItem {

    public int memoId;
    public String memoText;

    public MemoItem() {

    }

    public int getMemoId() {
        return memoId;
    }

    public String getMemoText() {
        return memoText;
    }

    public void setMemoId(int memoId) {
        this.memoId = memoId;
    }

    public void setMemoText(String memoText) {
        this.memoText = memoText;
    }
}
