/*
 * Keeps one byte array in the "WChar" record store: save replaces the whole store with a single
 * record, and load reads that record back, returning null when there is none or on an error.
 */
import javax.microedition.rms.RecordStore;

public final class CharacterStore {
	
	private RecordStore recordStore;
	
    public final void save (byte[] charData)
    {   
     	
		byte buffer[] = charData;
		try
        {
			// Deleting first leaves a fresh store, so the added record gets id 1, the id load
			// reads; a missing store makes the delete throw, and that is ignored.
			RecordStore.deleteRecordStore("WChar");            
        }catch(Exception e){}
		try
        {
			openStore();
			recordStore.addRecord(buffer, 0, buffer.length);
			recordStore.closeRecordStore();
           
		}catch(Exception e)
        {		      
            System.out.println("error store char rms record :" +e);            
            try
            {
                recordStore.closeRecordStore();
            }catch(Exception e2){}
		}     
	
    }
	
	private void openStore()
    {
		try
        {
			recordStore = RecordStore.openRecordStore("WChar", true);
		}
		catch(Exception ex)
        {
			System.out.println("Error open rms recordstore: "+ex);
  		}          	
	}
    
     public final byte[] load()
    {          	  
	  	// rms stays null on each failure path, so callers get null both for an empty store and for
	  	// an error.
	  	byte[] rms = null;
	  	int len = 0;
	  	try
        {	    		
			openStore();
			 if(recordStore.getNumRecords()==0)//No record
			 {
			    System.out.println("Character rms no record");
			    recordStore.closeRecordStore();  
			    return null;
			}
			rms = recordStore.getRecord(1);
		   
			recordStore.closeRecordStore();			
  			return rms;
  		}catch(Exception ex)
        {
			System.out.println("Error get char rms record:" +ex+"[" +len+"]");
			try
             {
                 recordStore.closeRecordStore();
             }catch(Exception ex2){}  			 
			return rms;
  		}  		
	}
    
}// end of RMS class
