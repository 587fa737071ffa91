/*
 * Lays out a day's tasks as a list. The first row gathers every demo follow-up, and each later row
 * shows the invitations held in one entry of the task map. Follow-ups carry a Geo and invitations
 * carry a village code. On each bind, getView and getInvitations look up the village name through
 * GeoDAO to build the row text. The row count is the task map size plus one, and rows from
 * position 1 on read getTaskMap() at position minus one.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Invitation;
import com.torrarex.fomobility.ui.InvitationFieldDay;
import com.torrarex.fomobility.ui.classes.Task;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
	private Task task;
	private LayoutInflater inflater;
	public TaskAdapter(Task task, Context context) {
		super();
		this.task = task;
		inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once per adapter against the application database and reused for every lookup made
		// while binding rows.
		geoDAO = new GeoDAO(FoMobilityApplication.getDatabase());

	}

	@Override
	public int getCount() {
		// The extra row is the follow-up summary at position 0, so an empty task map still yields
		// one row.
		return task.getTaskMap().size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the follow-up list and other positions return an invitation list, so
		// callers must cast by position, as getView does.
		if(position==0)
			return task.getFollowUps();
		 return task.getTaskMap().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final String TAG = TaskAdapter.class.getSimpleName();
	private GeoDAO geoDAO;

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_task, null);
			TextView time=(TextView)convertView.findViewById(R.id.txt_time);
			TextView task=(TextView)convertView.findViewById(R.id.txt_task);
			holder=new ViewHolder(time, task);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position==0){
			List<FollowUp> followUpItems = (List<FollowUp>) getItem(0);
			if(followUpItems!=null){
				// "All" labels the time column of the follow-up summary row.
				holder.time.setText("All");
				StringBuilder taskMessage = new StringBuilder("");
				
				for (Iterator<FollowUp> it = followUpItems.iterator(); it.hasNext();) {
					FollowUp followUp = it.next();
					try {
						if(followUp.getGeo()==null){
							holder.time.setText("");
						}
						Geo vlg = geoDAO.getModelById(followUp.getGeo().getId(), Geo.class);
						// Entries are separated by a blank line, and the last one ends with a
						// single newline. Three follow-ups therefore give three lines with a blank
						// line between each pair.
						if(it.hasNext())
							taskMessage.append("Demo Follow Up at " + vlg.getGeographyName()+"\n\n");
						else
							taskMessage.append("Demo Follow Up at " + vlg.getGeographyName()+"\n");
					} catch (SQLException e) {
						XLog.Log.e(TAG, e.getMessage(),e);
					}catch (NullPointerException e) {
						XLog.Log.e(TAG, e.getMessage(),e);
					}
				}
				holder.task.setText(taskMessage.toString());
			}else{
				holder.time.setText("");
				holder.task.setText("");
			}
		}else{
			// Cleared first because getInvitations writes the time only while processing
			// invitations, so an empty list would otherwise leave a recycled row's old time.
			holder.time.setText("");
			List<Invitation> invitationTasks = (List<Invitation>) getItem(position);
			String taskMessage = getInvitations(invitationTasks, holder);
			holder.task.setText(taskMessage);
		}
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private String getInvitations(List<Invitation> invitationItems, ViewHolder holder) {
		StringBuilder taskMessage = new StringBuilder("");
		if (invitationItems != null) {
			for (Iterator<Invitation> it = invitationItems.iterator(); it.hasNext();) {
				Invitation invitation = it.next();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(invitation.getTime());
				
				String meridiem = "AM";
				if (cal.get(Calendar.AM_PM) != 0) {
					meridiem = "PM";
				}
				// Calendar.HOUR runs from 0 to 11, so noon and midnight read 0 and are shown as
				// 12. For example, 13:30 gives HOUR 1 with AM_PM set, which is shown as "1 PM ".
				int hour = cal.get(Calendar.HOUR);
				try {
					if (hour == 0) {
						hour = 12;
					}
					if(invitation.getType() == InvitationFieldDay.FIELD_DAY){
						taskMessage.append("Field Day at " + geoDAO.getGeoByCode(invitation.getVillageCode()).getGeographyName()+"\n");
					}else{
						taskMessage.append("Organized Meeting at " + geoDAO.getGeoByCode(invitation.getVillageCode()).getGeographyName()+"\n");
					}
					holder.time.setText(hour + " " + meridiem + " ");
					if (it.hasNext()) {
						taskMessage.append("\n");
					}
				} catch (SQLException e) {
					XLog.Log.e(TAG, e.getMessage(),e);
				}catch (NullPointerException e) {
					holder.time.setText("");// invitation associated with a non-existent Geo
					XLog.Log.e(TAG, e.getMessage(),e);
				}
			}
		}
		return taskMessage.toString();
		
	}
	
	public class ViewHolder {
		TextView time;
		TextView task;
		
		public ViewHolder(TextView time,TextView task) {
			super();
			this.time=time;
			this.task=task;
		}
	}
}
