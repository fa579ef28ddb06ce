/*
 * Holds a list of named map positions (Tile3 values with x, y, zoom and layer) that is persisted
 * in an RMS RecordStore and mirrored in an lcdui List. Slot 0 is a reserved working entry: save
 * always writes the default name for it, and initEntry overwrites its position. Entries from index
 * 1 on are kept sorted by name. List positions run two ahead of array indexes, and insertEntry,
 * removeEntry and applyEntry each account for this offset. load and save share one layout, a count
 * record at startId+1 followed by one record per entry, and both return the number of records
 * used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.MultiME;

public final class PlaceIndex implements IndexSchema
{
	public int count;
	public String[] names;
	public Tile3[] entries;

	static
	{
		MultiME.classLoaded("ch");
	}
	
	public PlaceIndex()
	{
		count=IndexSchema.defaultNames.length;
		names=IndexSchema.defaultNames;
		// a copy, since initEntry writes slot 0
		entries=new Tile3[count];
		System.arraycopy(IndexSchema.defaultEntries, 0, entries, 0, count);
	}
	
	public final int load(RecordStore rs, int startId)
	throws Exception
	{
		// One 1024-byte buffer backs the stream for every record, and reset() rewinds it to
		// position 0 so each newly copied record is read from the start.
		byte buffer[]=new byte[1024];
		ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
		DataInputStream input=new DataInputStream(byteInput);

		rs.getRecord(startId+1, buffer, 0);
		this.count=input.readInt();
		input.reset();
		
		this.names=new String[this.count];
		this.entries=new Tile3[this.count];
		for (int i=0; i<this.count; i++)
		{
			rs.getRecord(startId+i+2, buffer, 0);
			this.names[i]=input.readUTF();
			int centerX=input.readInt();
			int centerY=input.readInt();
			int zoom=input.readInt();
			int layer=input.readInt();
			input.reset();
			this.entries[i]=new Tile3(centerX, centerY, zoom, layer);
		}
		// Example: with startId 0 and a count of 3, records 1 to 4 are used and 4 is returned, so
		// the caller can place the next block after them.
		return this.count+1;
	}

	public final int save(RecordStore rs, int startId)
	throws IOException, RecordStoreException
	{
		ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();
		DataOutputStream output=new DataOutputStream(byteOutput);	
		
		int records=rs.getNumRecords();
		
		output.writeInt(this.count);
		output.flush();
		byte buffer[]=byteOutput.toByteArray();
		// An id past the store's current record count is appended with addRecord, which relies on
		// ids being handed out consecutively; existing ids are overwritten.
		if (records < startId+1) rs.addRecord(buffer, 0, buffer.length);
		else rs.setRecord(startId+1, buffer, 0, buffer.length);
		byteOutput.reset();

		this.names[0]=IndexSchema.defaultNames[0];
		for (int i=0; i<this.count; i++)
		{
			output.writeUTF(this.names[i]);
			output.writeInt(this.entries[i].x);
			output.writeInt(this.entries[i].y);
			output.writeInt(this.entries[i].zoom);
			output.writeInt(this.entries[i].layer);
			output.flush();
			buffer=byteOutput.toByteArray();
			if (records < startId+i+2) rs.addRecord(buffer, 0, buffer.length);
			else rs.setRecord(startId+i+2, buffer, 0, buffer.length);
			byteOutput.reset();
		}
		return this.count+1;
	}
	
	// CONTROLLER FUNCTIONS
		
	public final void applyEntry(MapCanvas3 canvas, int ref)
	{
		// ref here is a List position, hence the offset of 2.
		canvas.setLayer(this.entries[ref-2].layer);
		canvas.setZoom(this.entries[ref-2].zoom);
		canvas.centerOn(this.entries[ref-2].x, this.entries[ref-2].y);
		canvas.refresh();
	}
	public final void initEntry(MapCanvas3 canvas, int ref)
	{
		Tile3 tile;
		// A List position of 2 or below selects no saved entry, so the canvas's current centre
		// tile is used.
		if (ref>2) tile=this.entries[ref-2];
		else tile=canvas.centerTile();
		this.entries[0]=tile;
	}	
	public final void insertEntry(String name, Tile3 entry, List index)
	{
		String names[]=this.names;
		Tile3 entries[]=this.entries;
		this.names=new String[count+1];
		this.entries=new Tile3[count+1];
		
		this.names[0]=names[0];
		this.entries[0]=entries[0];
		int i=1;
		while (i<count)
		{
			// Stops at the first name that sorts after the new one, so the new entry goes after
			// any equal names. Example: with names [reserved, "b", "f"], "c" lands at index 2 and
			// List position 4.
			if (names[i].compareTo(name)>0) break;
			this.names[i]=names[i];
			this.entries[i]=entries[i];
			i++;
		}
		this.names[i]=name;
		this.entries[i]=entry;
		index.insert(i+2, name, null);
		while (i<count)
		{
			this.names[i+1]=names[i];
			this.entries[i+1]=entries[i];
			i++;
		}
		this.count++;		
	}
	public final void removeEntry(int ref, List index)
	{
		String names[]=this.names;
		Tile3 entries[]=this.entries;
		this.names=new String[count-1];
		this.entries=new Tile3[count-1];
		
		this.names[0]=names[0];
		this.entries[0]=entries[0];
		int i=1;
		// ref is an array index from 1 to count-1, and every entry after it shifts down one place.
		while (i<ref)
		{
			this.names[i]=names[i];
			this.entries[i]=entries[i];
			i++;
		}
		while (i<count-1)
		{
			this.names[i]=names[i+1];
			this.entries[i]=entries[i+1];
			i++;
		}
		index.delete(ref+2);
		this.count--;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ch");
	}

	public static void staticSuperCleaningRoutine() {}
}
