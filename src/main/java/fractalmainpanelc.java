/*
 * Draws the fractal view in a Swing panel, either as a 10×10 menu of stored thumbnails or as the
 * sixteen worker blocks converted through the shared palette, and turns mouse input into menu
 * choices and view changes. Painting reads each block's 16-bit samples and maps them to colours
 * with palette and PALETTE_SIZE, which update_palette keeps in step. A press records the start
 * point, and the release either sets the view to the dragged rectangle or zooms out, then
 * recomputes every block.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;

class fractalmainpanelc extends JPanel implements MouseListener
{

	static int thumbnail_width=100;
	static int thumbnail_height=75;
	/**
	 * Bytes per thumbnail record: 7500 pixel bytes, 12 bytes of hue shorts, and 908 further bytes
	 * that are skipped.
	 */
	static int thumbnail_size=8420;

	int last_x;
	int last_y;


	Image img;
	/**
	 * Sized for one 256×192 block and reused as scratch for every block and every thumbnail.
	 */
	int[] pix=new int[fractalapp.block_width*fractalapp.block_height];

	
	/**
	 * Hold the application's hue settings while each thumbnail's own settings are temporarily
	 * loaded.
	 */
	short[] old_color_hue_freq;
	short[] old_color_hue_phase;

	static int PALETTE_SIZE=16;


	fractalmainpanelc()
	{
		addMouseListener(this);
		old_color_hue_freq=new short[3];
		old_color_hue_phase=new short[3];
	}




	protected void paintComponent(Graphics g)
  	{
		super.paintComponent(g); 

		if(fractalapp.menu_mode)
		{
			paint_menu(g);
		}
		else
		{
	 		paint(g, true); 
		}

  	}



	public void paint_menu(Graphics g)
	{
		int w=fractalmainpanelc.thumbnail_width;
		int h=fractalmainpanelc.thumbnail_height;

		try
		{
		URL url=fractalapp.class.getResource(fractalapp.thumbnail_filename);
		int i,j;

			// Records are read in row order, ten thumbnails per row, each placed with a one-pixel
			// gap.
			DataInputStream f=new DataInputStream(new BufferedInputStream(url.openStream()));
			for(j=0;j<3;j++)
			{
				old_color_hue_freq[j]=fractalapp.color_hue_freq[j];
				old_color_hue_phase[j]=fractalapp.color_hue_phase[j];
			}

			int y=0;
			for(j=0;j<10;j++)
			{
				int x=0;
				for(i=0;i<10;i++)
				{
					for(int k=0;k<h;k++)
					{
						for(int l=0;l<w;l++)
						{
							// Each byte (0..255) is kept as a palette256 index until the
							// thumbnail's colours are known.
							pix[l+k*w]=f.read();
						}
					}

					for(int k=0;k<3;k++)
					{
				fractalapp.color_hue_freq[k]=f.readShort();
				fractalapp.color_hue_phase[k]=f.readShort();
					}
					fractalapp.update_palette256();
					for(int k=0;k<h;k++)
					{
						for(int l=0;l<w;l++)
						{
							pix[l+k*w]=fractalapp.palette256[pix[l+k*w]];
						}
					}
					// skip the rest of this thumbnail record
					for(int k=thumbnail_size-(w*h)-12;k>0;)
					{
						k-=f.skip(k); 
					}
					img=createImage(new MemoryImageSource(w, h, pix, 0, w)); 
					g.drawImage(img, x, y, null);
					x+=w+1;
				}
				y+=h+1;
			}
			f.close();
			// Restores the saved hue settings and rebuilds the main palette, which the thumbnail
			// loop did not touch.
			for(j=0;j<3;j++)
			{
				fractalapp.color_hue_freq[j]=old_color_hue_freq[j];
				fractalapp.color_hue_phase[j]=old_color_hue_phase[j];
			}
			fractalapp.update_palette();
		}
		catch(IOException exception)
		{
			exception.printStackTrace();
		}
	}




	public void paint(Graphics g, boolean restore_flags)
	{
		int PAINT_FLAG=fractalapp.PAINT_FLAG;
		int x=0, y=0, w=0, h=0;
		for(int i=0;i<4;i++)
		{
			// Column width comes from the row-0 block and each row's height from its own block; x
			// and y add these up to place the blocks.
			w=fractalapp.image_block[i][0].width;
			y=0;
			for(int j=0;j<4;j++)
			{
				h=fractalapp.image_block[i][j].height;
				// With restore_flags every block is drawn; otherwise only blocks with PAINT_FLAG
				// set are drawn.
				if(((fractalapp.image_block[i][j].flags&PAINT_FLAG)!=0)|restore_flags)
				{
					for(int l=0;l<w;l++)
					{
						for(int k=0;k<h;k++)
						{
							int r=fractalapp.image_block[i][j].get_pixel(l, k);
							// Samples are signed 16-bit values; adding 32768 maps them to
							// 0..65535, and the shift keeps the top PALETTE_SIZE bits. With 8
							// bits, a sample of 0 selects entry 128.
							pix[l+k*w]=fractalapp.palette[(r+32768)>>(16-PALETTE_SIZE)];
						}
					}
					if(!restore_flags)
					{
						// This branch runs only when PAINT_FLAG is set, so the XOR clears it.
						fractalapp.image_block[i][j].flags=fractalapp.image_block[i][j].flags^PAINT_FLAG;
					}

					img=createImage(new MemoryImageSource(w, h, pix, 0, w));
        	                       	g.drawImage(img, x, y, null);
				}
				y+=h;
			}
			x+=w;
		}
	}

	Image get_full_image()
	{
		int width=fractalapp.block_width*4;
		int height=fractalapp.block_height*4;
		int[] pix=new int[width*height];
		fractalapp.update_palette();
		for(int l=0;l<width;l++)
		{
			for(int k=0;k<height;k++)
			{
				// Global pixel (l,k) belongs to block (l/256, k/192) at the offset given by the
				// remainders.
				int r=fractalapp.image_block[l/fractalapp.block_width][k/fractalapp.block_height].fractal_image[l%fractalapp.block_width][k%fractalapp.block_height];
				pix[l+k*width]=fractalapp.palette[(r+32768)>>(16-PALETTE_SIZE)];
			}
		}
		img=createImage(new MemoryImageSource(width, height, pix, 0, width));
		return img;
	}














	public void mouseClicked(MouseEvent e)
	{
		{
			int x=e.getX();
			int y=e.getY();

			if(fractalapp.menu_mode)
			{

				int w=fractalmainpanelc.thumbnail_width+1;
				int h=fractalmainpanelc.thumbnail_height+1;

				// Menu cells are 101×76 pixels, a thumbnail plus its gap, so a click at (250,100)
				// gives cell 2,1, which is entry 12.
				int ix=x/w, iy=y/h;
				if((ix<10)&(iy<10))
				fractalmainwindowc.load_fractal_from_menu(iy*10+ix);
			}
		}
	}
	public void mouseEntered(MouseEvent e) 
	{
	}

	public void mouseExited(MouseEvent e) 
	{
	}

	public void mousePressed(MouseEvent e) 
	{
		int x=e.getX();
		int y=e.getY();
		last_x=x;
		last_y=y;
	}

	public void mouseReleased(MouseEvent e) 
	{
		int x=e.getX();
		int y=e.getY();

		double image_width=fractalapp.block_width*4;
		double image_height=fractalapp.block_height*4;
		double view_width=fractalapp.fractal.view_w;
		double view_height=fractalapp.fractal.view_h;

		
		// Both coordinates must change for a drag; a release with either coordinate unchanged is
		// treated as a click and zooms out.
		if((last_x!=x)&(last_y!=y))
		{
			double x1=last_x, y1=last_y;
			double x2=x, y2=y;
			// Converts pixel offsets to view units; with view_w of 4, a drag from x 256 to 512
			// gives 1 and 2, so view_x grows by 1 and view_w becomes 1.
			x1=x1*view_width/image_width;
			y1=y1*view_height/image_height;
			x2=x2*view_width/image_width;
			y2=y2*view_height/image_height;
			if(x1<x2)
			{
				fractalapp.fractal.view_x+=x1; fractalapp.fractal.view_w=x2-x1;
			}
			else
			{
				fractalapp.fractal.view_x+=x2; fractalapp.fractal.view_w=x1-x2;
			}

			if(y1<y2)
			{
				fractalapp.fractal.view_y+=y1; fractalapp.fractal.view_h=y2-y1;
			}
			else
			{
				fractalapp.fractal.view_y+=y2; fractalapp.fractal.view_h=y1-y2;
			}
			fractalapp.recalc();
	
		}
		else
		{
			fractalapp.zoom_out();
			fractalapp.recalc();
		}
	}

}
