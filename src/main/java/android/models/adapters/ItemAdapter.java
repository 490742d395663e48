package android.models.adapters;

import android.content.Context;
import android.models.BaseObject;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the caller's own list: the list is kept by reference, so callers change it and then call
 * notifyDataSetChanged. addItem adds no row; it registers the prototype's class as one row type.
 * Each row is the item's own freshly inflated cell; an ItemView cell is filled and told its
 * 1-based position.
 */
public class ItemAdapter<T extends BaseObject> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private List<Class<?>> rowTypes = new ArrayList<Class<?>>();

    public ItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void addItem(T prototype) {
        if (!rowTypes.contains(prototype.getClass())) {
            rowTypes.add(prototype.getClass());
        }
    }

    /**
     * Empties the caller's list too, since it is the same list.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, rowTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A class never registered gives -1, IGNORE_ITEM_VIEW_TYPE: its rows are not recycled.
        return rowTypes.indexOf(items.get(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = items.get(position);
        View view = item.getView(context, parent);
        if (view instanceof ItemView) {
            ItemView itemView = (ItemView) view;
            itemView.initView();
            itemView.init(item);
            itemView.setPosition(position + 1);
        }
        return view;
    }
}
