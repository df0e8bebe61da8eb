package com.obraro;

import com.obraro.controler.CombinerControler;
import com.obraro.model.Combiner;
import com.obraro.vue.Window;

/**
 * Starts CPN : the model, its controler and the window observing the model,
 * then reads the default parameter file.
 */
public class Main {

	public static void main(String[] args) {
		Combiner model = new Combiner();
		CombinerControler controler = new CombinerControler(model);
		Window window = new Window(controler);
		model.addObserver(window);
		controler.setFilePathNoVerbose("param");
	}
}
