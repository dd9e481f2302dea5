/*
 * Binds a list of Module entries to RecyclerView cells that show an icon, a name and an
 * unread-count badge. onCreateViewHolder inflates a cell and attaches a click handler that reports
 * through OnItemClickListener. onBindViewHolder fills the cell from the module at that position.
 * The adapter keeps the caller's list reference rather than a copy, so the caller changes the list
 * and notifies the adapter itself.
 */
package com.pelvavik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavik.bean.Module;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class ModuleGroup1Adapter extends RecyclerView.Adapter<ModuleGroup1Adapter.ViewHolder>
{
    private List<Module> mModuleList;
    private OnItemClickListener mOnItemClickListener;
    private int mSpanCount;

    public ModuleGroup1Adapter(List<Module> moduleList, int spanCount)
    {
        mModuleList = moduleList;
        mSpanCount = spanCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_module_group_1, parent, false);
        // The handler reads the holder's layout position at click time. After insertions or
        // removals, it therefore reports the module now at that slot, not the one bound when the
        // cell was created.
        final ViewHolder holder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition(), mModuleList.get(holder.getLayoutPosition()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Module module = mModuleList.get(position);
        // icon
        int iconId = module.getIconId();
        // An icon id of 0 shows the layout's default icon, so a recycled holder does not keep its
        // earlier image.
        if (iconId != 0) {
            holder.imgIcon.setImageResource(iconId);
        } else {
            holder.imgIcon.setImageResource(R.drawable.ic_launcher);
        }

        // name
        holder.txtName.setText(module.getName());

        // new msg count
        int newMsgCount = module.getNewMsgCount();
        // Counts above 99 are capped: a count of 150 shows 99, and a count of 5 shows 5.
        String newMsgCountStr = newMsgCount > 99 ? "99" : String.valueOf(newMsgCount);
        holder.txtNewMsgCount.setText(newMsgCountStr);
        // The badge is hidden for a zero or negative count. Otherwise it is set visible
        // explicitly, so a recycled cell whose badge was hidden shows it again.
        if (newMsgCount <= 0) {
            holder.txtNewMsgCount.setVisibility(View.GONE);
        }
        else {
            holder.txtNewMsgCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return mModuleList == null ? 0 : mModuleList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imgIcon;
        public TextView txtNewMsgCount;
        public TextView txtName;


        public ViewHolder(View itemView)
        {
            super(itemView);

            // The cell background is a selector built by SelectorUtil from a white colour resource
            // and a pressed-state colour resource.
            itemView.setBackgroundDrawable(SelectorUtil.createSelector(itemView.getContext(), R.color.white, R.color.edu_payment_account_press_bg, 0));

            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            txtNewMsgCount = (TextView) itemView.findViewById(R.id.txt_newMsgCount);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * While no listener is set, clicks on cells are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position, Module module);
    }
}
