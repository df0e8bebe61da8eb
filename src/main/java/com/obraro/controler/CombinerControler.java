/*
 * Turns user requests into model actions: it checks paths, reads input files, decides which
 * algorithm can run, and writes or deletes the default parameter file. Opening a file goes through
 * isValidFile, then readFile, which flags the run state and starts an InputReader, then control,
 * which asks isRunnableCPN or isRunnableCombineTrees before queueing a run. The inherited waiting
 * flag changes timing. When it is set, readFile blocks until the reader is done and run executes
 * in the calling thread. Otherwise both return at once.
 */
package com.obraro.controler;

import com.obraro.Dialogues;
import com.obraro.file.OutputFile;
import com.obraro.model.AbstractModel;

import java.io.File;

/**
 * This class implements all the functions to be able to handle the CPN software.
 * 
 * @see AbstractControler
 *
 */
public class CombinerControler extends AbstractControler {


	/* ---------------- Constructor  -----------------*/
	public CombinerControler(AbstractModel model) {
		super(model);
	}





	/* ---------------- Functions  -----------------*/

	@Override
	public void openFile(String path, int type) {

		// control runs as soon as readFile returns, so the reader has only surely finished when
		// waiting is set.
		if (this.isValidFile(path)) {
			this.readFile(path, type);
			this.control();
		}
	}



	@Override
	public void setFilePath(String path) {

		if (this.isValidFile(path)) {
			// Reads with type 0 and, unlike openFile, never calls control, so nothing is run
			// automatically.
			this.readFile(path, 0);
		}
	}




	@Override
	public void setFilePathNoVerbose(String path) {
		// Same as setFilePath, but an invalid path is skipped without printing any error.
		if (this.isValidFileNoVerbose(path)) {
			this.readFile(path, 0);
		}
	}



	/**
	 * 
	 * 	@param filePath
	 * 	@param type
	 * 	This function is called to read a file given the type and the path.
	 */
	@Override
	public void readFile(String path, int type) {
		// Both run states are raised before reading, so getRunState reports busy while the reader
		// works.
		this.runState = true;
		this.model.setRunState(true);
		model.setFilePath(path);
		this.model.setChangingStatus("Reading file...");
		print( Dialogues.SET("Source : '{0}'", new String[]{path}));
		InputReader sw = new InputReader(this.model, this, path, type);
		sw.execute();
		if (this.waiting) {
			// This spins the calling thread until the reader is done; it only happens in waiting
			// mode.
			while (!sw.isDone()) {

			}
		}
	}


	@Override
	public void setPreferredOutput(String path) {
		// An empty path is passed straight to the model without any directory check.
		if (path.equals("")) {
			this.model.setOutputDir(path);
		}else if (isValidDirectory(path)){
			// A trailing separator is added so file names can be appended, e.g. "/tmp/out" becomes
			// "/tmp/out/".
			if (path.charAt(path.length() - 1) != File.separatorChar){
				path += File.separatorChar;
			}
			this.model.setOutputDir(path);
			System.out.println(this.model.getSavefilePath());
		}
	}



	@Override
	public void setSavePath(String path) {
		// A path is accepted if it is an existing readable file, or if the text before its last
		// separator is a directory. For example, "/home/x/new.nex" is accepted when "/home/x"
		// exists. A bare name with no separator is accepted only if the file already exists.
		if (this.isValidFile(path) || (path.contains(File.separator) && this.isValidDirectory(path.substring(0, path.lastIndexOf(File.separator))))) {
			this.model.setSavefilePath(path);
		}
	}




	@Override
	public void saveInPath(String path, int type) {
		if (this.isValidFile(path) || (path.contains(File.separator) && this.isValidDirectory(path.substring(0, path.lastIndexOf(File.separator))))) {
			this.model.saveInPath(path, type);
		}
	}

	public String getSavingState() {
		// Builds a NEXUS "CPN" block holding the current parameters, one "Key = value;" line each.
		String res = "#NEXUS" + Dialogues.NEW_LINE_USED + Dialogues.NEW_LINE_USED;
		res += "Begin CPN;" + Dialogues.NEW_LINE_USED;
		res += "\tCores = " +this.model.getCores() + ";" + Dialogues.NEW_LINE_USED;
		res += "\tOutputExtDefault = " + Dialogues.DEFAULT_EXTENSION + ";" + Dialogues.NEW_LINE_USED;
		// AutoSave 1 writes the save path's directory with its trailing separator ("/a/b/out.nex"
		// gives "/a/b/"). AutoSave 2 writes "Input", and any other value writes "None".
		res += "\tOutput = " +(this.model.getAutoSave()==1?this.model.getSavefilePath().substring(0, this.model.getSavefilePath().lastIndexOf(File.separatorChar)+1): (this.model.getAutoSave()==2?"Input":"None")) + ";" + Dialogues.NEW_LINE_USED;
		res += "\tFileAsPhylograms = " + (this.openPhylogramsAsPhylograms?"true":"false") + ";" + Dialogues.NEW_LINE_USED;
		res += "\tKeepSeq = " + (this.model.getKeepSeq()?"true":"false") + ";" + Dialogues.NEW_LINE_USED;
		res += "\tKeepDot = " + (this.model.getKeepDot()?"true":"false") + ";" + Dialogues.NEW_LINE_USED;
		res += "\tNetworksToGenerate = " + (this.model.getNetworksToGenerate()) + ";" + Dialogues.NEW_LINE_USED;
		res += "\tReduceCycles = " + (this.model.getReduceCycles()?"true":"false") + ";" + Dialogues.NEW_LINE_USED;

		String newLine="";
		// Any line break other than "\n" or "\r" is named "Windows", including unexpected values.
		if (Dialogues.NEW_LINE_USED.equals("\n")){
			newLine = "Linux";
		}else if (Dialogues.NEW_LINE_USED.equals("\r")){
			newLine = "Mac";
		}else if (Dialogues.NEW_LINE_USED.equals("\r\n")){
			newLine = "Windows";
		}else {
			newLine = "Windows";
		}
		res += "\tLineBreak = " + (newLine) + ";" + Dialogues.NEW_LINE_USED;
		
		res += "\tUseAsDefault = true;" + Dialogues.NEW_LINE_USED ;
		res += "End;";


		return res;
	}



	@Override
	public void setSaveStatePath() {
		// Writes to a file named "param", the same name removeDefaultParam deletes.
		new OutputFile("param", this.getSavingState(), true);
	}



	@Override
	public void resetSequences() {
		this.model.resetSequences();
	}





	@Override
	public void resetCladograms() {
		this.model.resetCladograms();
	}




	@Override
	public void resetPhylograms() {
		this.model.resetPhylograms();
	}



	@Override
	public void setCores(int cores) {
		this.model.setCores(cores);
	}


	@Override
	public void setPersonalUseCores(int cores) {
		this.model.setPersonalUseCores(cores);
	}


	@Override
	public boolean isRunnableCPN() {
		boolean runnable = false;
		// All five checks must pass to run. Otherwise the first matching branch below sets the
		// status, so the order decides the message. With no cladograms and nchar 0, for example,
		// the status is "Cladograms and Sequences missing", not "Sequences missing".
		if (this.model.cladogramsValids() && this.model.sequencesValids() && this.model.getCladogramsList().size()>0 && this.model.getNChar()>0 && this.model.getNTaxa()>0 && this.model.getNTaxa() == this.model.getNameSequenceTable().size()){
			this.model.setStatus("Ready !");
			runnable = true;
		}else if (this.model.getCladogramsList().size() == 0 && (this.model.getNChar()==0 || this.model.getNTaxa()==0 || this.model.getNTaxa() != this.model.getNameSequenceTable().size())){
			this.model.setStatus("Cladograms and Sequences missing");
		}else if (this.model.getNTaxa()==0){
			this.model.setStatus("Taxa missing");
		}else if (this.model.getNTaxa() != this.model.getNameSequenceTable().size()){
			System.out.println(this.model.getNTaxa());
			System.out.println(this.model.getNameSequenceTable().size());
			this.model.setStatus("#Taxa different from #Sequences in the alignment");}
		else if (this.model.getNChar()==0){
			this.model.setStatus("Sequences missing");
		}else if (this.model.getCladogramsList().size() ==0){
			this.model.setStatus("Cladograms missing");
		}
		else if (!this.model.cladogramsValids() && !this.model.sequencesValids()){
			this.model.setStatus("Cladograms and Sequences missing");
		}else if (!this.model.sequencesValids()){
			this.model.setStatus("Sequences missing");
		}else if (!this.model.cladogramsValids()){
			this.model.setStatus("Cladograms missing");
		}else{
			this.model.setStatus("ERROR in validation");
		}
		return runnable;

	}


	@Override
	public boolean isRunnableCombineTrees() {
		boolean runnable = false;
		// With at least one phylogram and a positive network count but invalid phylograms, no
		// specific branch matches and the status becomes "ERROR in validation".
		if (this.model.phylogramsValids() && this.model.getPhylogramsList().size()>0 && this.model.getNetworksToGenerate() >0){
			this.model.setStatus("Ready !");
			runnable = true;
		}else if (this.model.getPhylogramsList().size() == 0 ){
			this.model.setStatus("Phylograms missing");
		}else if (this.model.getNetworksToGenerate()<=0){
			this.model.setStatus("No network built (0 asked).");
		}
		else{
			this.model.setStatus("ERROR in validation");
		}
		return runnable;
	}




	@Override
	public void control() {
		// Both modes can be on. Each run captures runCtP when it is queued, so the later
		// setRunCtP(false) does not change the cladogram run already queued.
		if (this.autoRunCtP) {
			if (this.isRunnableCPN()) {
				System.out.println("Run ctp");
				this.model.setRunCtP(true);
				this.run();
			}else {
				this.print(Dialogues.MSG_COULD_BE_ERROR_IN_FILE_COMBINATION);
			}
		}
		if (this.autoRunCombineTrees) {
			if (this.isRunnableCombineTrees()) {
				System.out.println("Run combineTrees");
				this.model.setRunCtP(false);
				this.run();
			}else {
				this.print(Dialogues.MSG_COULD_BE_ERROR_IN_FILE_COMBINATION);
			}
		}
	}


	@Override
	protected boolean isValidFile(String path) {
		boolean result = false;
		File f = new File(path);
		if (f.isFile()) {
			if (f.canRead()) {
				result = true;
			}else {
				this.print( Dialogues.SET( "ERROR : File is not readable : '{0}'.", new String[]{path}));
			}
		}else {
			this.print( Dialogues.SET( "ERROR : File is not a file : '{0}'.", new String[]{path}));
		}
		return result;
	}

	/**
	 * Silent twin of isValidFile, used where error messages are unwanted.
	 */
	protected boolean isValidFileNoVerbose(String path) {
		boolean result = false;
		File f = new File(path);
		if (f.isFile() && f.canRead()) {
			result =  true;
		}
		return result;
	}



	@Override
	public void removeDefaultParam() {
		try{
			File file = new File("param");

			// delete returns false when "param" does not exist, which is also reported as an
			// error.
			if(file.delete()){
				this.print("Initial default parameters reinstalled");
			}else{
				this.print("Error while trying to remove the default parameter file");
			}
		}catch(Exception e){
			this.print("Error while trying to remove the default parameter file");
			this.print(e.getMessage());
		}
	}




	@Override
	protected boolean isValidDirectory(String path) {
		boolean result = false;
		File f = new File(path);
		// Only a failure prints a message; an existing directory returns true quietly.
		if ( f.isDirectory()) {
			result = true;
		} else {
			this.print(Dialogues.SET("ERROR : Directory is not a directory : '{0}'.", new String[]{path}));
		}
		return result;
	}
}
