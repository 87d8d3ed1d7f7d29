/*
 * Builds the main frame: a panel sized to four blocks each way, a menu, and a 50 ms Swing timer.
 * Timer ticks and menu picks both reach actionPerformed. Ticks paint the panel unless the
 * thumbnail menu is showing, while picks, matched by item label, call fractalapp's operations.
 * export_jpeg copies the panel's full image into an RGB buffer and passes it to
 * fractalapp.writeJpegFile. load_fractal_from_menu reads one record of the thumbnail resource and
 * starts its fractal and colours.
 */
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.Timer;

class fractalmainwindowc extends JFrame implements ActionListener
{
	fractalmainpanelc fractalmainpanel;
	Timer timer;

	fractalmainwindowc()
	{
		super("fractal");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		fractalmainpanel=new fractalmainpanelc();
		fractalmainpanel.setPreferredSize(new Dimension(fractalapp.block_width*4, fractalapp.block_height*4));
		getContentPane().add(fractalmainpanel);

		JMenuBar menubar=new JMenuBar();
		JMenu menu=null;
		// An entry starting with "-" opens a new menu and the others go into the latest one, so
		// the list must begin with a menu.
		String[] items={"-file", "open", "save", "export jpeg", "-view", "zoom in", "up", "down", "left", "right", "double max iter", "colors"};
		for(int i=0;i<items.length;i++)
		{
			if(items[i].startsWith("-"))
			{
				menu=new JMenu(items[i].substring(1));
				menubar.add(menu);
				continue;
			}
			// The label is also the action command compared in actionPerformed.
			JMenuItem item=new JMenuItem(items[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		setJMenuBar(menubar);
		pack();
		setVisible(true);

		// paints the blocks that the workers have finished or that were moved
		timer=new Timer(50, this);
		timer.start();
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==timer)
		{
			if(!fractalapp.menu_mode)
			{
				fractalmainpanel.paint(fractalmainpanel.getGraphics(), false);
			}
			return;
		}
		String c=e.getActionCommand();
		if(c.equals("open"))
		{
			fractalapp.open_dialog();
		}
		else if(c.equals("save"))
		{
			fractalapp.save_dialog();
		}
		else if(c.equals("export jpeg"))
		{
			FileDialog fd=new FileDialog(this, "export jpeg", FileDialog.SAVE);
			fd.show();
			if(fd.getFile()!=null)
			{
				export_jpeg(new File(fd.getDirectory(), fd.getFile()), 0.95f);
			}
		}
		else if(c.equals("zoom in"))
		{
			fractalapp.zoom_in();
			fractalapp.recalc();
		}
		else if(c.equals("up"))
		{
			fractalapp.move_up();
		}
		else if(c.equals("down"))
		{
			fractalapp.move_down();
		}
		else if(c.equals("left"))
		{
			fractalapp.move_left();
		}
		else if(c.equals("right"))
		{
			fractalapp.move_right();
		}
		else if(c.equals("double max iter"))
		{
			fractalapp.double_max_iter();
			// The palette follows max_iter_pow2, so it is rebuilt after doubling.
			fractalapp.update_palette();
		}
		else if(c.equals("colors"))
		{
			fractalapp.Colors_window.setVisible(true);
		}
	}

	void export_jpeg(File file, float quality)
	{
		// Four blocks each way, matching the panel's preferred size.
		BufferedImage bi=new BufferedImage(fractalapp.block_width*4, fractalapp.block_height*4, BufferedImage.TYPE_INT_RGB);
		bi.getGraphics().drawImage(fractalmainpanel.get_full_image(), 0, 0, null);
		fractalapp.writeJpegFile(bi, file, quality);
	}

	// loads the fractal of thumbnail n, in its colours
	static void load_fractal_from_menu(int n)
	{
		try
		{
			DataInputStream f=new DataInputStream(new BufferedInputStream(fractalapp.class.getResource(fractalapp.thumbnail_filename).openStream()));
			// Records are thumbnail_size bytes long, and skipping the record's
			// thumbnail_width*thumbnail_height point bytes lands on its colours. With 8420-byte
			// records and 100x75 thumbnails, n=37 skips 37*8420+7500 = 319040 bytes.
			f.skipBytes(n*fractalmainpanelc.thumbnail_size+fractalmainpanelc.thumbnail_width*fractalmainpanelc.thumbnail_height);
			for(int k=0;k<3;k++)
			{
				fractalapp.color_hue_freq[k]=f.readShort();
				fractalapp.color_hue_phase[k]=f.readShort();
			}
			int fractaltypedelta=f.readInt();
			long seed=f.readLong();
			f.close();
			fractalapp.new_fractal(fractaltypedelta, seed);
			// Leaving menu mode lets the timer paint the fractal.
			fractalapp.menu_mode=false;
			fractalapp.Colors_window.update_spinboxes();
		}
		catch(IOException exception)
		{
			exception.printStackTrace();
		}
	}
}
