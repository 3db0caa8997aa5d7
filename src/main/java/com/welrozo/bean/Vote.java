/*
 * Vote activity data that travels between Android components as a Parcel. writeToParcel writes the
 * inherited ActivityObject fields interleaved with the vote's own fields in one fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order. Any added or moved field must
 * therefore change both methods at the same position. Null options and null myChoices are written
 * as null markers and come back as null.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Vote extends ActivityObject implements Parcelable{
	
    private int isvoted;
	private int voteType;
	
	private int maxvotenum;
	/**
	 * Starts at 1 for a new Vote; createFromParcel replaces it with the parceled value.
	 */
	private int minvotenum=1;
	private int prority;
	
    private List<VoteOption> options;
    
    public int getIsvoted() {
		return isvoted;
	}

	public void setIsvoted(int isvoted) {
		this.isvoted = isvoted;
	}

	
	public int getVoteType() {
		return voteType;
	}

	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}

	
	public int getMaxvotenum() {
		return maxvotenum;
	}

	public void setMaxvotenum(int maxvotenum) {
		this.maxvotenum = maxvotenum;
	}

	public int getMinvotenum() {
		return minvotenum;
	}

	public void setMinvotenum(int minvotenum) {
		this.minvotenum = minvotenum;
	}

	public int getPrority() {
		return prority;
	}

	public void setPrority(int prority) {
		this.prority = prority;
	}

	public List<VoteOption> getOptions() {
		return options;
	}

	/**
	 * Takes an ArrayList although the field and the getter use List.
	 */
	public void setOptions(ArrayList<VoteOption> options) {
		this.options = options;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so each write here pairs by position with a read in
		// createFromParcel.
		dest.writeInt(id);
		dest.writeString(addtime);
		dest.writeString(enddate);
		dest.writeInt(maxvotenum);
		dest.writeInt(minvotenum);
		dest.writeInt(prority);
		dest.writeString(startdate);
		dest.writeString(title);
		dest.writeString(shorttitle);
		dest.writeInt(voteType);
		// A null array written here makes readParcelableArray return null, which leaves options
		// null on the copy.
		if(options == null){
			dest.writeParcelableArray(null, flags);
		}else{
			dest.writeParcelableArray(options.toArray(new VoteOption[options.size()]), flags);
		}
		dest.writeInt(isvoted);
		dest.writeString(picture);
		dest.writeString(poster);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		dest.writeInt(participants);
		dest.writeIntArray(myChoices);
	}
	
	private int[] myChoices;
    
	public void setMyChoices(int[] mySelection){
		myChoices = mySelection;
	}
	
	public int[] getMyChoices(){
		return myChoices;
	}
	
	public static final Creator<Vote> CREATOR = new Creator<Vote>() {

		@Override
		public Vote createFromParcel(Parcel source) {
			Vote vote = new Vote();
			vote.setId(source.readInt());
			vote.setAddtime(source.readString());
			vote.setEnddate(source.readString());
			vote.setMaxvotenum(source.readInt());
			vote.setMinvotenum(source.readInt());
			vote.setPrority(source.readInt());
			vote.setStartdate(source.readString());
			vote.setTitle(source.readString());
			vote.setShorttitle(source.readString());
			vote.setVoteType(source.readInt());
			// Vote's class loader is used to create the VoteOption elements, and each element is
			// cast back to VoteOption below.
			Parcelable[] ops = source.readParcelableArray(Vote.class.getClassLoader());
			if(ops != null){
				vote.options = new ArrayList<VoteOption>();
				for(int i = 0;i < ops.length;i++){
					vote.options.add((VoteOption)ops[i]);
				}
			}
			vote.setIsvoted(source.readInt());
			vote.setPicture(source.readString());
			vote.setPoster(source.readString());
			vote.setGroupid(source.readInt());
			vote.setGroupname(source.readString());
			vote.setParticipants(source.readInt());
			// writeIntArray stores -1 for a null array, otherwise the length followed by the values
			int size = source.readInt();
			// For choices {2, 5} the parcel holds 2, 2, 5, so size is 2 and two ints follow. For a
			// null array size is -1 and myChoices stays null.
			if(size != -1){
				int[] myvotes = new int[size];
				for(int i = 0;i < size;i++){
					myvotes[i] = source.readInt();
				}
				vote.setMyChoices(myvotes);
			}
				
			return vote;
		}

		@Override
		public Vote[] newArray(int size) {
			return new Vote[size];
		}
	};

}
