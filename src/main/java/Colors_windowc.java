/*
 * Edits the hue frequency and phase of red, green and blue that fractalapp holds in static arrays,
 * with one spinner per value in a grid. A spinner edit writes its value back as a short, rebuilds
 * the palette and repaints the main panel. update_spinboxes works the other way, copying
 * fractalapp's values into the spinners, as after a thumbnail fractal is loaded.
 */
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// hue frequency and phase of red, green and blue
class Colors_windowc extends JFrame implements ChangeListener
{
	JSpinner[] hue_freq=new JSpinner[3];
	JSpinner[] hue_phase=new JSpinner[3];

	Colors_windowc()
	{
		super("colors");
		String[] colors={"red", "green", "blue"};
		// Four rows of three: a header row, then one row per colour holding a label, a frequency
		// spinner and a phase spinner.
		getContentPane().setLayout(new GridLayout(4, 3));
		getContentPane().add(new JLabel(""));
		getContentPane().add(new JLabel("hue frequency"));
		getContentPane().add(new JLabel("hue phase"));
		for(int i=0;i<3;i++)
		{
			// The short range keeps the shortValue cast in stateChanged from wrapping.
			hue_freq[i]=new JSpinner(new SpinnerNumberModel(fractalapp.color_hue_freq[i], Short.MIN_VALUE, Short.MAX_VALUE, 1));
			hue_phase[i]=new JSpinner(new SpinnerNumberModel(fractalapp.color_hue_phase[i], Short.MIN_VALUE, Short.MAX_VALUE, 1));
			hue_freq[i].addChangeListener(this);
			hue_phase[i].addChangeListener(this);
			getContentPane().add(new JLabel(colors[i]));
			getContentPane().add(hue_freq[i]);
			getContentPane().add(hue_phase[i]);
		}
		pack();
	}

	/**
	 * All six spinners share this listener, and the source is matched by identity.
	 */
	public void stateChanged(ChangeEvent e)
	{
		for(int i=0;i<3;i++)
		{
			if(e.getSource()==hue_freq[i])
			{
				fractalapp.color_hue_freq[i]=((Number)hue_freq[i].getValue()).shortValue();
			}
			if(e.getSource()==hue_phase[i])
			{
				fractalapp.color_hue_phase[i]=((Number)hue_phase[i].getValue()).shortValue();
			}
		}
		fractalapp.update_palette();
		fractalapp.fractalmainwindow.fractalmainpanel.repaint();
	}

	// shows the colours of fractalapp, and the view in them
	void update_spinboxes()
	{
		for(int i=0;i<3;i++)
		{
			hue_freq[i].setValue((int)fractalapp.color_hue_freq[i]);
			hue_phase[i].setValue((int)fractalapp.color_hue_phase[i]);
		}
		fractalapp.update_palette();
		fractalapp.fractalmainwindow.fractalmainpanel.repaint();
	}
}
