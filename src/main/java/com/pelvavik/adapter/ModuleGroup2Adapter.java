/*
 * Binds Module entries to RecyclerView rows showing an icon, a name and a description, with the
 * same click handling and null-list rule as ModuleGroup1Adapter. It reuses
 * ModuleGroup1Adapter.OnItemClickListener, so one listener instance can serve both adapters.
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

public class ModuleGroup2Adapter extends RecyclerView.Adapter<ModuleGroup2Adapter.ViewHolder>
{
    private List<Module> mModuleList;
    private ModuleGroup1Adapter.OnItemClickListener mOnItemClickListener;

    public ModuleGroup2Adapter(List<Module> moduleList)
    {
        mModuleList = moduleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_module_group_2, parent, false);
        // The position is read from the holder when the row is clicked, not captured here. The
        // reported module therefore matches the row's current place in the list.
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
        // Modules from the static table in Module have no description unless setDesc was called.
        // In that case setText receives null and the row shows empty text.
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

        // desc
        holder.txtDesc.setText(module.getDesc());
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 for a null list, so the adapter can be created before its data is ready.
        return mModuleList == null ? 0 : mModuleList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imgIcon;
        public TextView txtName;
        public TextView txtDesc;

        public ViewHolder(View itemView)
        {
            super(itemView);

            // The same selector background as the ModuleGroup1Adapter cell: white normally, with
            // the pressed colour resource on touch.
            itemView.setBackgroundDrawable(SelectorUtil.createSelector(itemView.getContext(), R.color.white, R.color.edu_payment_account_press_bg, 0));

            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
        }
    }

    /**
     * Takes the ModuleGroup1Adapter listener type; passing null stops click reports.
     */
    public void setOnItemClickListener(ModuleGroup1Adapter.OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

}
