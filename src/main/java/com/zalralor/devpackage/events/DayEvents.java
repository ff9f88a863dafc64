package com.zalralor.devpackage.events;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Holds the events of one day and their position limit within the group.
 */
public class DayEvents{
		
		private int mPositionLimitInGroup;
		private List<DataRow> mEvents;

		/**
		 * The list is stored as passed, unchecked against the DataRow type, and is not copied.
		 */
		public DayEvents(int positionLimitInGroup, List events){
			mPositionLimitInGroup = positionLimitInGroup;
			mEvents = events;
		}
		
		public List<DataRow> getEvents() {
			return mEvents;
		}
		
		public int getPositionLimitInGroup(){
			return mPositionLimitInGroup;
		}
	}
