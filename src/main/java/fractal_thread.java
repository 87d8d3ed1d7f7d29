// one of the 4x4 block workers: computes its block of the view whenever RESET_FLAG is set
class fractal_thread extends Thread
{
	int id;
	int new_width;
	int new_height;
	int width;
	int height;
	double view_x, view_y, view_w, view_h;
	/**
	 * Shared with other threads: RESET_FLAG asks for a recompute, and DONE_FLAG and PAINT_FLAG are
	 * set once the block is finished.
	 */
	volatile int flags;
	short[][] fractal_image;

	public void start()
	{
		// The size is fixed here, so new_width and new_height must be set before start.
		width=new_width;
		height=new_height;
		fractal_image=new short[width][height];
		super.start();
	}

	short get_pixel(int x, int y)
	{
		return fractal_image[x][y];
	}

	public void run()
	{
		int RESET_FLAG=fractalapp.RESET_FLAG;
		while(true)
		{
			if((flags&RESET_FLAG)==0)
			{
				try
				{
					sleep(10);
				}
				catch(InterruptedException e)
				{
					return;
				}
				continue;
			}
			// Cleared before computing, so a reset that arrives mid-pass ends the row loop and
			// starts a new pass.
			flags&=~(RESET_FLAG|fractalapp.DONE_FLAG);
			abstract_fractalc fractal=fractalapp.fractal;
			for(int k=0;(k<height)&&((flags&RESET_FLAG)==0);k++)
			{
				for(int l=0;l<width;l++)
				{
					fractal_image[l][k]=fractal.get_point(view_x+view_w*l/width, view_y+view_h*k/height);
				}
			}
			if((flags&RESET_FLAG)==0)
			{
				flags|=fractalapp.PAINT_FLAG|fractalapp.DONE_FLAG;
			}
		}
	}
}
