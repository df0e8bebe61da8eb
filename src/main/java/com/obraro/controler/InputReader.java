package com.obraro.controler;

import com.obraro.Dialogues;
import com.obraro.file.FileContent;
import com.obraro.file.OutputFile;
import com.obraro.model.AbstractModel;
import com.obraro.model.Node;
import com.obraro.model.SimplifiedNode;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

/**
 * 
 * Class in charge of reading input file.
 * Worker for reading file in another thread.
 * Acces the FileContent class which returns the file content.
 * Check phylip and nexus format.
 * Manages the CPN block : new parameters, multi-input.
 *
 */
public class InputReader extends SwingWorker<Boolean, String>{

	private AbstractModel model;

	private String filePath;
	private int type;
	private AbstractControler controler;
	
	
	/** the input reader worker takes as parameter the file path and the type of file */
	public InputReader(AbstractModel model, AbstractControler controler, String filePath, int type){
		this.model = model;
		this.controler = controler;
		this.filePath = filePath;
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(){
		FileContent fc = new FileContent(filePath);
		String fileContent = fc.getContent();
		
		if(!fileContent.isEmpty()){
			//delete the bracketed comments
			fileContent = fileContent.replaceAll("(?m)(?s)\\[(.*?)\\]", "");
			//replace all the new line symbols by #
			fileContent = fileContent.replaceAll("(?i)(\r\n|\n\r|\r|\n)", "#");
			
			Pattern trad = Pattern.compile("(?i)\\Qtranslate\\E");
			Matcher tradm = trad.matcher(fileContent);
			if(tradm.find()){
				// Only a status is set, and reading continues.
				model.setStatus(Dialogues.ERR_TRANSLATE_ABILITY);
			}
			
			int blockFound=0;
			// The lazy match ends each block at the first "end;" after "begin". Nested blocks are
			// therefore not supported.
			Pattern p = Pattern.compile("(?i)\\Qbegin\\E(.*?)\\Qend;\\E");
			Matcher m = p.matcher(fileContent);
			while(m.find()){
				blockFound++;
				String block = m.group(1);

				//search what kind of block is found
				Pattern pattern = Pattern.compile("(?i)^\\s(.*?)\\Q;\\E");
				// Exactly one whitespace character must follow "begin". "begin data;" gives
				// "data", while a second space ends up in the type and it is reported as unknown.
				Matcher matcher = pattern.matcher(block);
				if(matcher.find()){
					String type = matcher.group(1);

					if(type.equalsIgnoreCase("data") || type.equalsIgnoreCase("characters")
							|| type.equalsIgnoreCase("character")){
						// Block gating by type: data, taxa and phylip are read for 0 and 1, trees
						// for 0, 2 and 3, and CPN only for 0.
						if(this.type==0 || this.type==1){
							model.newMessage("-------------------");
							model.newMessage(Dialogues.SET("Reading block type : {0}", new String[]{type}));
							model.newMessage("-------------------");
							blockTypeData(block);
						}
					}
					else if(type.equalsIgnoreCase("taxa")){
						if(this.type==0 || this.type==1){
							model.newMessage("-------------------");
							model.newMessage(Dialogues.SET("Reading block type : {0}", new String[]{type}));
							model.newMessage("-------------------");
							blockTypeTaxa(block);
						}
					}

					else if(type.equalsIgnoreCase("trees") || type.equalsIgnoreCase("tree")){
						if(this.type==0 || this.type==2 || this.type==3){
							model.newMessage("-------------------");
							model.newMessage(Dialogues.SET("Reading block type : {0}", new String[]{type}));
							model.newMessage("-------------------");
							blockTypeTrees(block, this.type == 2 ? 2 : 3);
						}
					}

					else if(type.equalsIgnoreCase("cpn")){
						if(this.type==0){
							model.newMessage("-------------------");
							model.newMessage(Dialogues.SET("Reading block type : {0}", new String[]{type}));
							model.newMessage("-------------------");
							blockTypeCPN(block, filePath);
						}
					}
					else{
						model.newMessage(Dialogues.SET("ERROR : Block type is unknown : \'{0}\'.", new String[]{type}));
					}
				}
				else{
					model.newMessage("ERROR : Nexus file found, but no block type found.");
				}	
			}
			fileContent = fileContent.replaceAll("(?i)\\Qbegin\\E(.*?)\\Qend;\\E", "");

			// For type 2 and 3 newick trees are searched even without '('. For type 0 a '(' must
			// appear.
			if(blockFound==0 && ((this.type==0 && fileContent.contains("(")) || this.type==2 || this.type==3)){
				//No block nexus is found, but parenthesis ( is found in the file -> look for newick trees

				Pattern pattern = Pattern.compile("(?i)\\s*+([a-zA-Z0-9.\\s-_|)(:,]+?)\\s*+[;#]++");
				Matcher matcher = pattern.matcher(fileContent);
				while(matcher.find()){
					// All whitespace is removed, so a tree split across lines is cut into separate
					// trees at each '#'.
					String tree = matcher.group(1).replaceAll("\\s?", "");
					//generate a phylogram
					if(this.type==3 || (this.type==0 && tree.contains(":") && controler.openPhylogramsAsPhylograms() )){
						model.setNewPhylogram(new SimplifiedNode(tree));
					}
					//generate a cladogram
					else if(this.type==2 || this.type==0){
						model.setNewCladogram(new Node(tree));
					}
				}
			}
			//if no block nexus, look for sequences in phylip format
			if(blockFound==0 && (this.type==0 || this.type==1)){
				blockPhylip(fileContent);
			}
		}
		else{
			model.newMessage("ERROR : File is empty, or not correctly read.");
		}
		
		model.newMessage("");
		return true;
	}
	
	@Override
	public void done() {
		// done() runs after doInBackground. A check flag is raised only when its list got at least
		// one entry.
		if(model.getNameSequenceTable().size() > 0){
			model.setCheckSequences(true);
		}
		if(model.getCladogramsList().size() > 0){
			model.setCheckCladograms(true);
		}
		if(model.getPhylogramsList().size() > 0){
			model.setCheckPhylograms(true);
		}
		if(controler.isRunnableCPN()){
			controler.isRunnableCombineTrees();
		}
		// Clearing the run state releases the wait of the Files command in blockTypeCPN.
		controler.runState = false;
		controler.model.setRunState(false);
	}


	/**
	 * find sequences in a block in phylip form
	 *
	 * @param fileContent
	 */
	private void blockPhylip(String fileContent) {
		//no block nexus is found, but data in phylip format
		//look for this format
		fileContent += '#';

		// The '#' appended above ends the last line. The header is two integers followed by a line
		// end, e.g. "3 10#" gives nTaxa 3 and nChar 10. Digits that overflow int make
		// Integer.valueOf throw.
		Pattern pattern = Pattern.compile("(?i)\\s*?([0-9]+?)\\s*?([0-9]+?)\\s*?#");
		Matcher matcher = pattern.matcher(fileContent);
		if(matcher.find()){
			model.setNTaxa(Integer.valueOf(matcher.group(1)));
			model.setNChar(Integer.valueOf(matcher.group(2)));

			//remove the dimensions from the String content
			fileContent = matcher.replaceFirst("");

			// Every name field is a non-space character plus exactly 9 more characters, the
			// 10-character phylip name. The rest of the line up to '#' is the first part of the
			// sequence. At most nTaxa rows are read.
			pattern = Pattern.compile("(?i)([^\\s][a-zA-Z0-9.\\s-_|]{9})(.*?)#");
			matcher = pattern.matcher(fileContent);
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> seq = new ArrayList<String>();
			int j=0;
			while(matcher.find() && j < model.getNTaxa()){
				j++;
				ids.add(matcher.group(1).replaceAll("\\s", ""));
				// Characters outside the IUPAC set, '-' and '#' become N.
				seq.add(matcher.group(2).replaceAll("\\s", "").replaceAll("(?i)([^#ATCGNatcgnYRWSKMDVHBXyrwskmdvhbx\\-])", "N"));
			}
			//remove the lines where there is the id and the sequence
			for(int i=0; i<model.getNTaxa(); i++){
				// Drops nTaxa lines from the front so that only continuation lines remain. These
				// are the same lines the loop above consumed as id plus sequence.
				fileContent = fileContent.replaceFirst("(?i)([^\\s].{9}.*?#)", "");
			}

			//check if the sequences are not in the same order
			boolean ordered = false;
			// ordered becomes true as soon as one id is missing from the remaining text. In that
			// case the later interleaved blocks are taken to carry no names and are matched by
			// position. If every id appears again, continuation lines are matched by name.
			for(int i=0; i<ids.size(); i++){
				if(!fileContent.contains(ids.get(i))){
					ordered = true;
					break;
				}
			}

			if(!ordered){
				//if they are in the same order, there can't be sequences on the same line
				String reg = "";
				for(String s : ids){
					reg += s + "|";
				}
				reg = reg.substring(0, reg.lastIndexOf("|"));
				Pattern p2 = Pattern.compile("(?i)("+reg+")(.*?)#");
				Matcher m2 = p2.matcher(fileContent);
				while(m2.find()){
					int indice = ids.indexOf(m2.group(1));
					seq.set(indice, seq.get(indice)+m2.group(2).replaceAll("\\s", "").replaceAll("(?i)([^#ATCGNatcgnYRWSKMDVHBXyrwskmdvhbx\\-])", "N"));
				}
			}
			else{
				//sequences can be on one line or multiple lines
				fileContent = fileContent.replaceAll("(?i)(\\s*)", "");
				fileContent = fileContent.replaceAll("(?i)([^#ATCGNatcgnYRWSKMDVHBXyrwskmdvhbx\\-])", "N");
				//a sequence is on one line only -> search sequence by sequence
				Pattern p2 = Pattern.compile("(?i)#((["+"ATCGNatcgnYRWSKMDVHBXyrwskmdvhbx\\-" +"]*+#){"+model.getNTaxa()+"})");
				Matcher m2 = p2.matcher(fileContent);
				while(m2.find()){
					String block = m2.group(1);
					int i=0;
					for(String s : block.split("#")){
						seq.set(i, seq.get(i)+s);
						i++;
					}
				}
			}

			// A sequence of the wrong length is stored anyway, with an error message.
			for(int i=0; i<ids.size(); i++){	
				//the length is verified
				if(seq.get(i).length() == model.getNChar()){
					model.addNewNameSequenceInTable(ids.get(i), seq.get(i));
				}
				else{
					model.addNewNameSequenceInTable(ids.get(i), seq.get(i));
					model.newMessage(Dialogues.SET("ERROR : Wrong sequence length: \'{0}\' expected, but {1} found for \'{2}\'",
							new String[]{String.valueOf(model.getNChar()), String.valueOf(seq.get(i).length()), seq.get(i)}));
				}
			}
		}
	}

	/**
	 * gets all the informations from the CPN block
	 *
	 * @param block
	 * @param filePath
	 */
	private void blockTypeCPN(String block, String filePath) {

		//check the different commands
		block = block.replaceAll("\\s", "");
		block = block.replaceAll("CPN;#", "");

		// Each key=value pair ends at ';' or a line end. Commands apply in the order they are
		// written.
		Pattern pattern = Pattern.compile("(?i)(.*?)=(.*?)[;#]+");
		Matcher matcher = pattern.matcher(block);
		while(matcher.find()){
			//change the preferred output
			if(matcher.group(1).equalsIgnoreCase("OutputDefault")){
				controler.setPreferredOutput(matcher.group(2));
			}
			//change the default output extension
			else if(matcher.group(1).equalsIgnoreCase("OutputExtDefault")){
				// This sets a static field, so it affects every later output.
				Dialogues.DEFAULT_EXTENSION = matcher.group(2);
			}
			//change the number of cores used
			else if(matcher.group(1).equalsIgnoreCase("Cores")){
				// A non-numeric value throws NumberFormatException.
				controler.setCores(Integer.valueOf(matcher.group(2)));
			}
			else if(matcher.group(1).equalsIgnoreCase("NetworksToGenerate")){
				controler.setNetworksToGenerate(Integer.valueOf(matcher.group(2)));
			}
			else if(matcher.group(1).equalsIgnoreCase("LineBreak")){
				//change the output linebreak
				if(matcher.group(2).equals("W") || matcher.group(2).equals("Windows")){
					controler.setNewLine("\r\n");
				}
				else if(matcher.group(2).equals("M") || matcher.group(2).equals("Mac")){
					controler.setNewLine("\r");
				}
				else if(matcher.group(2).equals("L") || matcher.group(2).equals("Linux")){
					controler.setNewLine("\n");
				}
			}
			//change the default output
			else if(matcher.group(1).equalsIgnoreCase("Output")){
				if(matcher.group(2).equalsIgnoreCase("None")){
					controler.setAutoSave(0);
				}
				else if(matcher.group(2).equalsIgnoreCase("Input")){
					controler.setAutoSave(2);
				}
				else{
					controler.setAutoSave(1);
					controler.setPreferredOutput(matcher.group(2));
				}
			}
			//open the file's networks as phylograms
			else if(matcher.group(1).equalsIgnoreCase("FileAsPhylograms")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					controler.openPhylogramsAsPhylograms(true);
				}
				else{
					controler.openPhylogramsAsPhylograms(false);
				}
			}
			//reduce the cycles
			else if(matcher.group(1).equalsIgnoreCase("ReduceCycles")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					controler.setReduceCycles(true);
				}
				else{
					controler.setReduceCycles(false);
				}
			}
			//keep seq branches
			else if(matcher.group(1).equalsIgnoreCase("KeepSeq")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					controler.setKeepSeq(true);
				}
				else{
					controler.setKeepSeq(false);
				}
			}
			//keep dot output
			else if(matcher.group(1).equalsIgnoreCase("KeepDot")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					controler.setKeepDot(true);
				}
				else{
					controler.setKeepDot(false);
				}
			}
			//save the content of this file as the default parameters
			else if(matcher.group(1).equalsIgnoreCase("UseAsDefault")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					// The whole input file is read again and written out as "param".
					new OutputFile("param",
							new FileContent(filePath).getContent(), true);
				}
			}
			//run all the listed files one after the other
			else if(matcher.group(1).equalsIgnoreCase("Files")){
				controler.setWaiting(true);
				for(String file : matcher.group(2).split(",")){
					controler.setFilePath(file);
					// The worker thread busy-waits, polling every 1 ms, until the run state clears
					// before handing over the next file. An interrupt is only printed and the wait
					// goes on.
					while(controler.getRunState()){
						try
						{
							Thread.sleep(1);
						}
						catch(InterruptedException e)
						{
							System.out.println(e.getMessage());
						}
					}
				}

			}
			//reset the parameters
			else if(matcher.group(1).equalsIgnoreCase("Reset")){
				if(matcher.group(2).equalsIgnoreCase("true") || matcher.group(2).equalsIgnoreCase("1")){
					controler.reset();
				}
			}
		}
	}

	
	/**
	 * all the informations of the data or character block are got
	 *
	 * @param block
	 */
	private void blockTypeData(String block) {
		//search DATA - DIMENSIONS
		Pattern pattern = Pattern.compile("(?i)\\Qntax\\E\\s*?=\\s*?([0-9]+)[\\s+?|;]");
		// The number must be followed by whitespace, ';', '+', '?' or '|'. A '#' right after it
		// does not match.
		Matcher matcher = pattern.matcher(block);

		if(matcher.find()){
			String nTax = matcher.group(1);
			model.setNTaxa(Integer.parseInt(nTax));
		}

		pattern = Pattern.compile("(?i)\\Qnchar\\E\\s*?=\\s*?([0-9]+)[\\s+?|;]");
		matcher = pattern.matcher(block);

		if(matcher.find()){
			String nChar = matcher.group(1);
			model.setNChar(Integer.parseInt(nChar));
		}
		pattern = Pattern.compile("(?i)\\Qmissing\\E\\s*?=\\s*?(\\S)[\\s+?|;]");
		matcher = pattern.matcher(block);

		if(matcher.find()){
			char missing = matcher.group(1).charAt(0);
			model.setMissingChar(missing);
		}
		pattern = Pattern.compile("(?i)\\Qgap\\Es??\\s*?=\\s*?(\\S)[\\s+?|;]");
		matcher = pattern.matcher(block);

		if(matcher.find()){
			char gap = matcher.group(1).charAt(0);
			model.setGapChar(gap);
		}

		//search DATA - Matrix
		pattern = Pattern.compile("(?i)\\Qmatrix\\E(.*)\\Q#\\E");
		matcher = pattern.matcher(block);

		if(matcher.find()){
			block = matcher.group(1);
			// A row is a name, whitespace, then IUPAC, missing and gap characters, ending at '#'
			// or ';'. Missing and gap characters are turned into N.
			pattern = Pattern.compile("(?i)\\s*?(["+"a-zA-Z0-9.\\s-_|"+"]+?)\\s+?(["+
					"ATCGNatcgnYRWSKMDVHBXyrwskmdvhbx" + Pattern.quote(String.valueOf(model.getMissingChar()))+Pattern.quote(String.valueOf(model.getGapChar()))+
					"\\s"+"]++)\\s*?[#;]+?");
			matcher = pattern.matcher(block);

			while(matcher.find()){
				String key = matcher.group(1).replaceAll("\\s?", "");
				key = key.replaceAll("[()\']", "");
				String value = matcher.group(2).replaceAll("\\s?", "").
						replaceAll(Pattern.quote(String.valueOf(model.getMissingChar())), "N").
						replaceAll(Pattern.quote(String.valueOf(model.getGapChar())), "N");
				//verify the length of the input sequences
				if(value.length() != model.getNChar() && model.getNChar() != 0){
					model.addNewNameSequenceInTable(key, value);
					model.newMessage(Dialogues.SET("ERROR : Wrong sequence length: \'{0}\' expected, but {1} found for \'{2}\'",
							new String[]{String.valueOf(model.getNChar()), String.valueOf(value.length()), value}));
				}
				else{
					model.addNewNameSequenceInTable(key, value);

				}
			}
		}
		if(model.getNameSequenceTable().size() != model.getNTaxa()){
			if(model.getNTaxa() == 0){
				model.newMessage("WARNING : number of taxa (nTaxa) missing");
			}
			else{
				model.newMessage(Dialogues.SET("WARNING : expected number of taxa (nTaxa={1}) "
						+ "is different from the actual number of sequences in alignment ({0}).", new String[]{String.valueOf(model.getNameSequenceTable().size()), String.valueOf(model.getNTaxa())}));
			}
			// nTaxa always ends equal to the number of stored sequences, also when ntax was
			// absent.
			model.setNTaxa(model.getNameSequenceTable().size());
			model.newMessage(Dialogues.SET("WARNING : number of taxa updated to : {0}.", new String[]{String.valueOf(model.getNTaxa())}));
		}
	}

	/**
	 * all the informations in the taxa block are got
	 *
	 * @param block
	 */
	private void blockTypeTaxa(String block) {
		//search Taxa - DIMENSIONS
		Pattern pattern = Pattern.compile("(?i)\\Qntax\\E\\s*?=\\s*?([0-9]+)[\\s+?|;]");
		Matcher matcher = pattern.matcher(block);
		if(matcher.find()){
			String nTax = matcher.group(1);
			model.setNTaxa(Integer.parseInt(nTax));
		}
		int countNTaxa = 0;
		//search Taxa - TaxLabels
		pattern = Pattern.compile("(?i)\\Qtaxlabel\\Es??(.*?)\\Q;#\\E");
		matcher = pattern.matcher(block);
		if(matcher.find()){
			block = matcher.group(1);
			pattern = Pattern.compile("(?i)\\s+?([a-zA-Z0-9.\\-_|]++)");
			matcher = pattern.matcher(block);
			while(matcher.find()){
				countNTaxa++;
			}
		}

		// The taxlabels count wins over ntax. Each label must be preceded by whitespace to be
		// counted.
		if(countNTaxa != model.getNTaxa()){
			model.newMessage(Dialogues.SET("WARNING : expected number of taxa (nTaxa={1}) "
					+ "is different from the actual number of sequences in alignment ({0}).", new String[]{String.valueOf(countNTaxa), String.valueOf(model.getNTaxa())}));
			model.setNTaxa(countNTaxa);
			model.newMessage(Dialogues.SET("WARNING : number of taxa updated to : {0}.", new String[]{String.valueOf(model.getNTaxa())}));
		}

	}

	/**
	 * all the informations in the block trees are got
	 *
	 * @param block
	 */
	private void blockTypeTrees(String block, int type) {
		//search all the trees in the block

		Pattern pattern = Pattern.compile("(?i)\\s*?=\\s*?([a-zA-Z0-9.\\s-_|)(:,]*?)[;#]+?");
		Matcher matcher = pattern.matcher(block);
		while(matcher.find()){
			String tree = matcher.group(1).replaceAll("\\s?", "");
			//remove the quote from the labels
			tree = tree.replaceAll("\'", "");

			if(this.type==3 || (this.type==0 && tree.contains(":") && controler.openPhylogramsAsPhylograms() )){
				model.setNewPhylogram(new SimplifiedNode(tree));
			}
			else if(this.type==2 || this.type==0){
				model.setNewCladogram(new Node(tree));
			}
		}
	}
}
