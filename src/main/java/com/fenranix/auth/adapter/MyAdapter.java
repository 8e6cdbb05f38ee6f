/*
 * Lists payment options followed by one fixed warning row. setData supplies the PaymentItem list,
 * and getItemCount adds one extra slot. getItemViewType marks that final slot as WARNING, so
 * onCreateViewHolder inflates the description layout there and the item layout everywhere else.
 * Clicking an item row passes its payment link and IabModel to the listener set through
 * setOnClickListener. setData must be called before the RecyclerView asks for a count, and the
 * listener must be set before any row is clicked.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.model.IabModel;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PaymentItem> paymentModelList;
    private Context mContext;
    private OnClickListener onClickListener;
    /**
     * View-type codes; only ITEM_BTN is tested, so any other type yields a warning holder.
     */
    private static final int ITEM_BTN = 1;
    private static final int WARNING = 2;

    public MyAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_BTN) {
            return new PaymentItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false));
        }
        return new WarningDescriptionHolder(LayoutInflater.from(mContext).inflate(R.layout.description_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the position, which works because each
        // view type maps to exactly one holder class.
        if (holder instanceof PaymentItemHolder) {
            PaymentItemHolder paymentItemHolder = (PaymentItemHolder) holder;
            PaymentItem item = paymentModelList.get(position);
            paymentItemHolder.itemDescription.setText(item.getPaymentName());
            paymentItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured when the row is bound, so a click reports the data
                    // shown at bind time.
                    onClickListener.onClick(item.getPaymentLink(), item.getIabModel());
                }
            });
        } else {
            WarningDescriptionHolder warningHolder = (WarningDescriptionHolder) holder;
            warningHolder.warningTextView.setText(mContext.getString(R.string.warning_product_signal));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size. With three payment items the count is 4: positions 0 to 2
        // are items and position 3 is the warning. An empty list still shows the warning row
        // alone.
        return paymentModelList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last payment item is the warning row.
        return position == paymentModelList.size() ? WARNING : ITEM_BTN;
    }

    public void setData(List<PaymentItem> paymentModelList) {
        this.paymentModelList = paymentModelList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    class WarningDescriptionHolder extends RecyclerView.ViewHolder {

        private TextView warningTextView;

        public WarningDescriptionHolder(@NonNull View itemView) {
            super(itemView);
            warningTextView = itemView.findViewById(R.id.warningTextView);
        }

    }

    class PaymentItemHolder extends RecyclerView.ViewHolder {

        private TextView itemDescription;

        public PaymentItemHolder(@NonNull View itemView) {
            super(itemView);
            itemDescription = itemView.findViewById(R.id.item_text);
        }
    }

    public interface OnClickListener {
        void onClick(String paymentLink, @NonNull IabModel iabModel);
    }

}
