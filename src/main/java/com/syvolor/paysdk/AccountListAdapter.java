/*
 * Backs a list of account names, one row per string, and forwards taps on a row's name or delete
 * icon to a listener as that row's position. getView inflates the row layout through ResourceUtils
 * only when no recycled view is given, and keeps the row's two child views in a holder stored as
 * the view's tag. The context for inflation and resource lookups comes from the provider given at
 * construction.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;

/**
 * 
 *  @desc:关联账号显示列表
 */
public final class AccountListAdapter extends BaseAdapter{
	
	public interface AccountContextProvider{
		public abstract Context getContext();
	}
	
	public interface OnAccountActionListener{		
		public abstract void onItemClick(int index);
		public abstract void onDeleteClick(int index);
	}
	
	final class AccountViewHolder{  
       public TextView nameView;    
       public ImageView deleteButton;
   }
	
	/**
	 * A null array is shown as an empty list by getCount, but getView indexes it directly, so
	 * every position it binds must be below the array's length.
	 */
	String[] accounts;	
	
	/**
	 * Read when a row is bound, so rows bound while this is null get no click handlers.
	 */
	OnAccountActionListener listener = null;
	
	AccountContextProvider contextProvider;
	
	AccountListAdapter(String[] account, AccountContextProvider provider){
		this.accounts = account;
		this.contextProvider = provider;
	}
	
	public final int getCount() {
		return this.accounts == null ? 0 : this.accounts.length;
	}

	@Override
	public final Object getItem(int arg0) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder;
		if(convertView == null){
			convertView = ResourceUtils.inflateLayout(contextProvider.getContext(),
					  ResourceUtil2.getResourceId(contextProvider.getContext(), "layout", "witchsplay_login_account_item"), null);
			
			holder = new AccountViewHolder(); 
			
			holder.nameView = (TextView) convertView.findViewById(
					ResourceUtil2.getResourceId(contextProvider.getContext(), "id", "witchsplay_account_item_name"));
			holder.deleteButton = (ImageView) convertView.findViewById(
					ResourceUtil2.getResourceId(contextProvider.getContext(), "id", "witchsplay_account_delete_btn"));
			convertView.setTag(holder);
		}else{
			// A recycled row already carries the holder set as its tag above, so the child view
			// lookups are not repeated.
			holder = (AccountViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(this.accounts[position]);
		if(listener != null){
			//当前索引
			final int index = position;
			final View target = convertView;
			// Each binding installs new handlers that capture this position, so a recycled row
			// reports its current index. The listener is checked again when the tap happens.
			holder.nameView.setOnClickListener(new View.OnClickListener(){
				public final void onClick(View target) {
					if(listener != null){
						listener.onItemClick(index);
					}
				}
			});
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener(){
				public final void onClick(View target) {
					if(listener != null){
						listener.onDeleteClick(index);
					}
				}
			});
		}
		return convertView;
	}
}
