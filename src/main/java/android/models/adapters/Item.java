package android.models.adapters;

/**
 * A row of an ItemAdapter. Cells receive it in ItemView.init and cast it to their own model.
 */
public interface Item {
}
