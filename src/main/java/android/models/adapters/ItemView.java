package android.models.adapters;

/**
 * A cell that ItemAdapter fills: initView looks up its views, init binds the item, and
 * setPosition gets the row's 1-based position.
 */
public interface ItemView {

    void initView();

    void init(Item item);

    void setPosition(int position);
}
