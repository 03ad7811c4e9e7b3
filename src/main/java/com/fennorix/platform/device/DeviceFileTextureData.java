/*
 * Supplies libGDX texture data for an image resource path, starting with a decoded pixmap or with
 * none. prepare reads and decodes the file whenever no pixmap is held, and consumePixmap hands the
 * pixmap over and forgets it. Since isManaged returns true, libGDX runs prepare and consumePixmap
 * again after a lost GL context, so the texture is rebuilt from the file; disposePixmap returning
 * true lets libGDX free each pixmap after upload.
 */
package com.fennorix.platform.device;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Texture data loaded from a resource path. It is managed: when the GL context is lost, prepare
 * reads the file again through ResourceMaster.
 */
public class DeviceFileTextureData implements TextureData
{
	private final String file;
	private Pixmap pixmap;
	private Pixmap.Format format;
	private final boolean useMipMaps;
	private int width;
	private int height;
	private boolean isPrepared;

	public DeviceFileTextureData(String file, Pixmap pixmap, Pixmap.Format format, boolean useMipMaps)
	{
		this.file = file;
		this.pixmap = pixmap;
		this.format = format;
		this.useMipMaps = useMipMaps;
		if (pixmap != null)
			setSize(pixmap);
	}

	private void setSize(Pixmap pixmap)
	{
		width = pixmap.getWidth();
		height = pixmap.getHeight();
		// A format given to the constructor wins over the pixmap's own, on reloads as well.
		if (format == null)
			format = pixmap.getFormat();
	}

	@Override
	public TextureDataType getType()
	{
		return TextureDataType.Pixmap;
	}

	@Override
	public boolean isPrepared()
	{
		return isPrepared;
	}

	@Override
	public void prepare()
	{
		// Null before the first load when built without a pixmap, and after every consumePixmap,
		// so each reload reads the file again.
		if (pixmap == null)
		{
			byte[] data = ResourceMaster.getResourceAsBytes(file);
			pixmap = new Pixmap(data, 0, data.length);
			setSize(pixmap);
		}
		isPrepared = true;
	}

	@Override
	public Pixmap consumePixmap()
	{
		isPrepared = false;
		Pixmap consumed = pixmap;
		pixmap = null;
		return consumed;
	}

	@Override
	public boolean disposePixmap()
	{
		return true;
	}

	@Override
	public void consumeCustomData(int target)
	{
		throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public Pixmap.Format getFormat()
	{
		return format;
	}

	@Override
	public boolean useMipMaps()
	{
		return useMipMaps;
	}

	@Override
	public boolean isManaged()
	{
		return true;
	}
}
