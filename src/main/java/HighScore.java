import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the scores in a record store, a record each. The top score is the highest of them.
 */
class HighScore{
	
	private RecordStore rs=null;
	private int topscore=0;
	
	public void openRMS(){
		try{
			rs=RecordStore.openRecordStore("HighScore",true);
		}catch(RecordStoreException e){
			rs=null;
		}
	}
	
	// Reads every stored score and keeps the highest, 0 when none
	public void readRMS(){
		topscore=0;
		try{
			RecordEnumeration re=rs.enumerateRecords(null,null,false);
			while(re.hasNextElement()){
				int score=Integer.parseInt(new String(re.nextRecord()));
				if(score>topscore)
					topscore=score;
			}
			re.destroy();
		}catch(Exception e){
			System.err.println("Unable to read the high score");
		}
	}
	
	public int getTopScore(){
		return topscore;
	}
	
	public void writeRMS(String score){
		try{
			byte[] data=score.getBytes();
			rs.addRecord(data,0,data.length);
		}catch(Exception e){
			System.err.println("Unable to write the high score");
		}
	}
	
	// Deletes the open store with all its scores
	public void deleteRMS(){
		closeRMS();
		try{
			RecordStore.deleteRecordStore("HighScore");
		}catch(RecordStoreException e){
			System.err.println("Unable to delete the high scores");
		}
	}
	
	public void closeRMS(){
		if(rs!=null){
			try{
				rs.closeRecordStore();
			}catch(RecordStoreException e){
			}
			rs=null;
		}
	}
}
