/*
 * Shows one contact's details. newInstance turns a TContactsItem into a parcelable list of four
 * titled rows (mobile, phone, short number and email) and stores it in the fragment arguments with
 * the name, icon and department strings. onActivityCreated reads those arguments back, fills the
 * header views and feeds the rows into ContactItemAdapter. The adapter chooses the SMS and call
 * buttons for each row from the row type. Each button dials or texts the number kept in its tag,
 * after first recording the contact as recent through the CMContacts passed to newInstance.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMContactDetailFragment extends BaseFragment 
{
	/**
	 * Set per instance by newInstance; the call and SMS buttons record this fragment's own item.
	 * They are not kept in the arguments, so they are null after the framework re-creates the fragment.
	 */
	private CMContacts mContacts = null;
	private TContactsItem mItem = null;
	private ContactItemAdapter mAdapter = null;
	private ListView mList = null;
	
	public CMContactDetailFragment()
	{	
	}
	
	/**
	 * Each length check holds for any non-null string, so all four rows are built in this order.
	 * An empty value is replaced by the justempty string, so the row still appears, and getView
	 * later hides its buttons by matching that string. For example, a contact with mobile "" and
	 * email "a@b" gives a mobile row whose content is justempty and an email row whose content is
	 * "a@b". The context fragment only supplies the localized strings.
	 */
	public static CMContactDetailFragment newInstance(Fragment context, TContactsItem item, CMContacts mContact)
	{
		CMContactDetailFragment f = new CMContactDetailFragment();
		f.mContacts = mContact;
		f.mItem = item;
	    
		ArrayList<CMContactDetailItem> list = new ArrayList<CMContactDetailItem>();
		if( item.GetMobilenumber().length() >= 0)
		{
			CMContactDetailItem mobileItem = new CMContactDetailItem();
			if( item.GetMobilenumber().length() == 0 )
				mobileItem.sContent = context.getString(R.string.justempty);
			else
				mobileItem.sContent = item.GetMobilenumber();
			mobileItem.sTitle = context.getString(R.string.mobilenum);
			mobileItem.nType = CMContactDetailItem.MT_MOBILE;
			list.add( mobileItem );
		}
		
		if( item.GetPhonenumber().length() >= 0)
		{
			CMContactDetailItem phoneItem = new CMContactDetailItem();
			phoneItem.sTitle = context.getString(R.string.phone);
			if( item.GetPhonenumber().length() == 0 )
				phoneItem.sContent = context.getString(R.string.justempty);
			else
				phoneItem.sContent = item.GetPhonenumber();

			
			phoneItem.nType = CMContactDetailItem.MT_PHONE;
			list.add( phoneItem );
		}
		
		if( item.GetShortnumber().length() >= 0)
		{
			CMContactDetailItem shortItem = new CMContactDetailItem();
			if( item.GetShortnumber().length() == 0 )
				shortItem.sContent = context.getString(R.string.justempty);
			else
				shortItem.sContent = item.GetShortnumber();
			shortItem.sTitle = context.getString(R.string.shortnum);
			shortItem.nType = CMContactDetailItem.MT_SHORT;
			list.add( shortItem );
		}
		
		if( item.GetEmail().length() >= 0)
		{
			CMContactDetailItem mailItem = new CMContactDetailItem();
			if( item.GetEmail().length() == 0 )
				mailItem.sContent = context.getString(R.string.justempty);
			else
				mailItem.sContent = item.GetEmail();
			mailItem.sTitle = context.getString(R.string.mail);
			mailItem.nType = CMContactDetailItem.MT_EMAIL;
			list.add( mailItem );
		}
		
		// The rows travel as a parcelable list under "data", and the contact fields are plain
		// strings under short keys that onActivityCreated reads back by the same names.
		Bundle b = new Bundle();
	    b.putParcelableArrayList("data", list); 
	    b.putString("name", item.GetName());
	    b.putString("icon", item.GetIcon());
	    b.putString("sex", item.GetSex());
	    b.putString("org", item.GetOrg());
	    b.putString("dep", item.GetDep());
	    b.putString("pos", item.GetPosition());

	    f.setArguments(b);
	    
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contactdetail, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();
		setTitle(R.string.contacts);
		
		mList = (ListView)getView().findViewById(R.id.list);
		// The adapter starts empty with resource id 0. That id is never inflated, because getView
		// builds every row from li_contactdetail.
		mAdapter = new ContactItemAdapter(getActivity(), 0);
		mList.setAdapter(mAdapter);
		
		Bundle extras = getArguments();
		// Only the arguments set by newInstance are read here, so a fragment made through the
		// empty constructor gets an empty list and a blank header.
		if( extras != null )
		{
			ArrayList<CMContactDetailItem> list = extras.getParcelableArrayList("data"); 
			// Rows are added one at a time, and setNotifyOnChange(true) in the adapter makes each
			// add refresh the list.
			for( int i = 0; i < list.size(); i ++ )
			{
				mAdapter.add(list.get(i));
			}
			
			RoundImageView image = (RoundImageView)getView().findViewById(R.id.leftimage);
			// The icon string goes to the shared image cache, with default_user_big passed as the
			// default drawable.
			WebImageCache.getInstance().loadBitmap(image, extras.getString("icon"), R.drawable.default_user_big);
			TextView dep = (TextView) getView().findViewById(R.id.dep);
			dep.setText( extras.getString("dep") );
			TextView pos = (TextView) getView().findViewById(R.id.pos);
			pos.setText( extras.getString("pos") );
			TextView name = (TextView) getView().findViewById(R.id.contactname);
			name.setText( extras.getString("name") );
		}	
	}
	
	private class ContactItemAdapter extends ArrayAdapter<CMContactDetailItem> 
	{
		private LayoutInflater mInflater;

		public ContactItemAdapter(Context context, int textViewResourceId) 
		{
			super(context, textViewResourceId );
			mInflater = LayoutInflater.from( context );
			setNotifyOnChange(true);
		}

		/**
		 * Every branch below sets the visibility of both buttons, so a recycled row never keeps
		 * the buttons of the row it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// This reads through the outer mAdapter field, which is this same adapter instance
			// once onActivityCreated has set it.
			CMContactDetailItem item = mAdapter.getItem(position);
			if( convertView == null  )
				convertView = mInflater.inflate(R.layout.li_contactdetail, parent, false);
			
			TextView text = (TextView) convertView.findViewById(R.id.text);
			TextView detail = (TextView) convertView.findViewById(R.id.detail);
			Button sms = (Button)  convertView.findViewById(R.id.sms);
			Button phone = (Button)  convertView.findViewById(R.id.phone);
		
			text.setText(item.sTitle);
			detail.setText(item.sContent);
			
			// Phone and short numbers get only a call button, mobile numbers get both SMS and
			// call, and email rows get neither.
			if( item.nType == CMContactDetailItem.MT_PHONE || item.nType == CMContactDetailItem.MT_SHORT )
			{
				sms.setVisibility(View.INVISIBLE);
				phone.setVisibility(View.VISIBLE);
				
				// The number is stored as the button's tag and read back on click, so the listener
				// uses the number of the row the view currently shows.
				phone.setTag( item.sContent );
				phone.setOnClickListener( new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						// The contact is recorded as recent only when newInstance supplied both
						// objects. After re-creation both are null and the call still goes ahead.
						if( mContacts!=null && mItem != null )
							mContacts.addRecentContact( mItem );
						String s = (String)v.getTag();
						CMGlobal.getInstance().MakeCall(getActivity(), s);
					}
				} );
			}
			else if( item.nType == CMContactDetailItem.MT_MOBILE )
			{
				sms.setVisibility(View.VISIBLE);
				sms.setTag( item.sContent );
				sms.setOnClickListener( new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						if( mContacts!=null && mItem != null )
							mContacts.addRecentContact( mItem );
						String s = (String)v.getTag();
						CMGlobal.getInstance().OpenSMSG(getActivity(), s);
					}
				} );
				
				phone.setVisibility(View.VISIBLE);
				phone.setTag( item.sContent );
				phone.setOnClickListener( new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						if( mContacts != null && mItem != null )
							mContacts.addRecentContact( mItem );
						String s = (String)v.getTag();
						CMGlobal.getInstance().MakeCall(getActivity(), s);
					}
				} );
			}
			else
			{
				sms.setVisibility(View.INVISIBLE);
				phone.setVisibility(View.INVISIBLE);
			}
			
			// A row whose content is empty or the justempty placeholder from newInstance hides
			// both buttons, which overrides the type choice above.
			if( item.sContent == null || item.sContent.equalsIgnoreCase("") || item.sContent.equals(getString(R.string.justempty) ))
			{
				sms.setVisibility(View.INVISIBLE);
				phone.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Rows are Parcelable so the list can be stored in the fragment arguments and rebuilt if the
	 * fragment is re-created.
	 */
	public static class CMContactDetailItem implements Parcelable
	{
		public static final int MT_EMAIL = 0;
		public static final int MT_PHONE = 1;
		public static final int MT_MOBILE = 2;
		public static final int MT_SHORT = 3; 
		
		public CMContactDetailItem()
		{
			// A new row defaults to the email type, which shows no buttons.
			nType = MT_EMAIL;
		}
		
		public String sTitle = null;
		public String sContent = null;
		public int    nType = 0;
		
		  public static final Parcelable.Creator<CMContactDetailItem> CREATOR  
	             = new Parcelable.Creator<CMContactDetailItem>() {  
			  @Override
			  public CMContactDetailItem createFromParcel(Parcel source) {  
	            return new CMContactDetailItem(source);  
	         }  
	     
			  @Override
			  public CMContactDetailItem[] newArray(int size) {  
	            return new CMContactDetailItem[size];  
	         }  
	     };  
	     
	     /**
	      * Fields must be read in the same order that writeToParcel writes them: title, content,
	      * type.
	      */
	     public CMContactDetailItem(Parcel source) {  
	    	 sTitle = source.readString();  
	    	 sContent = source.readString();  
	    	 nType = source.readInt();
	     }  
	     
	     @Override
	     public int describeContents() {  
	         // Returns 0 because a row holds no file descriptors.
	         return 0;  
	     }  	
	     
	     @Override
	     public void writeToParcel(Parcel dest, int flags) {  
	    	 dest.writeString(sTitle);  
	    	 dest.writeString(sContent);  
	    	 dest.writeInt( nType);
	     }
	}
}
