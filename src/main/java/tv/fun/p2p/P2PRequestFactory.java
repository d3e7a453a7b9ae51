/*
 * Builds the JSON command strings that P2PManager sends to the native proxy, each shaped {"cmd":
 * n, "param": {...}} by beginCommand and endCommand, with manage requests nesting a
 * manage_param_list array inside param. Each builder logs and returns null if JsonWriter throws an
 * IOException.
 */
package tv.fun.p2p;

import android.annotation.SuppressLint;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Suppresses lint's NewApi check for android.util.JsonWriter.
 */
@SuppressLint("NewApi")
public final class P2PRequestFactory
{
	/**
	 * Writes a single task_list entry with media_store_type fixed at 1.
	 */
	public static String buildTaskListRequest(int taskType, String url, String fileName, long availableSize, boolean isPreload)
	{
		try
		{
			final StringWriter json = new StringWriter();
			final JsonWriter jw = beginCommand(json, FS_P2P_REQTYPE_ADD_TASK);
			jw.name("task_list");
			jw.beginArray();
			jw.beginObject();
			jw.name("task_type").value(taskType);
			jw.name("url").value(url);
			jw.name("file_name").value(fileName);
			jw.name("media_store_type").value(1L);
			jw.name("available_memory").value(availableSize);
			jw.name("preloaded").value(isPreload);
			jw.endObject();
			jw.endArray();
			endCommand(jw);
			return json.toString();
		}
		catch (IOException e)
		{
			Log.e("P2PRequestFactory", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Example: ("a.mp4", "H", 32) gives
	 * {"cmd":2,"param":{"mode":32,"infohash_list":[{"infohash":"H","filename":"a.mp4"}]}}; this
	 * builder uses the key filename where the others use file_name.
	 */
	public static String buildInfoHashRequest(String fileName, String infoHash, int objectTypeBit)
	{
		try
		{
			final StringWriter json = new StringWriter();
			final JsonWriter jw = beginCommand(json, FS_P2P_REQTYPE_QUERY_TASK);
			jw.name("mode").value(objectTypeBit);
			jw.name("infohash_list");
			jw.beginArray();
			jw.beginObject();
			jw.name("infohash").value(infoHash);
			jw.name("filename").value(fileName);
			jw.endObject();
			jw.endArray();
			endCommand(jw);
			return json.toString();
		}
		catch (IOException e)
		{
			Log.e("P2PRequestFactory", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Writes one entry per id, repeating the hash and name, so ids {2, 5} give two entries with
	 * keyid 2 and 5; an empty array gives an empty list.
	 */
	public static String buildManageRequest(String fileName, String infoHash, int[] ids)
	{
		try
		{
			final StringWriter json = new StringWriter();
			final JsonWriter jw = beginManageCommand(json, FS_P2P_REQTYPE_MANAGE_TASK);
			for (int i = 0; i < ids.length; i++)
			{
				jw.beginObject();
				jw.name("infohash").value(infoHash);
				jw.name("file_name").value(fileName);
				jw.name("keyid").value(ids[i]);
				jw.endObject();
			}
			endManageCommand(jw);
			return json.toString();
		}
		catch (IOException e)
		{
			Log.e("P2PRequestFactory", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * values is read at the same indexes as keyids and must be at least as long; a shorter array
	 * throws ArrayIndexOutOfBoundsException, which this catch does not handle.
	 */
	public static String buildGlobalParamRequest(int[] keyids, int[] values)
	{
		try
		{
			final StringWriter json = new StringWriter();
			final JsonWriter jw = beginCommand(json, FS_P2P_REQTYPE_SET_GLOBAL_PARAM);
			jw.name("global_param_list");
			jw.beginArray();
			for (int i = 0; i < keyids.length; i++)
			{
				jw.beginObject();
				jw.name("keyid").value(keyids[i]);
				jw.name("value").value(values[i]);
				jw.endObject();
			}
			jw.endArray();
			endCommand(jw);
			return json.toString();
		}
		catch (IOException e)
		{
			Log.e("P2PRequestFactory", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Leaves the writer inside the param object; each caller closes both objects with endCommand.
	 */
	private static JsonWriter beginCommand(Writer json, int cmd) throws IOException
	{
		final JsonWriter jw = new JsonWriter(json);
		jw.beginObject();
		jw.name("cmd").value(cmd);
		jw.name("param");
		jw.beginObject();
		return jw;
	}

	private static void endCommand(JsonWriter jw) throws IOException
	{
		jw.endObject();
		jw.endObject();
	}

	/**
	 * Leaves the writer inside manage_param_list, which endManageCommand closes along with param
	 * and the outer object.
	 */
	private static JsonWriter beginManageCommand(Writer json, int cmd) throws IOException
	{
		final JsonWriter jw = new JsonWriter(json);
		jw.beginObject();
		jw.name("cmd").value(cmd);
		jw.name("param");
		jw.beginObject();
		jw.name("manage_param_list");
		jw.beginArray();
		return jw;
	}

	private static void endManageCommand(JsonWriter jw) throws IOException
	{
		jw.endArray();
		jw.endObject();
		jw.endObject();
	}

	// 请求类型
	private final static int FS_P2P_REQTYPE_ADD_TASK = 1;        // 任务添加
	private final static int FS_P2P_REQTYPE_QUERY_TASK = 2;        // 任务查询
	private final static int FS_P2P_REQTYPE_MANAGE_TASK = 3;    // 任务管理
	private final static int FS_P2P_REQTYPE_SET_GLOBAL_PARAM = 4;    // 设置全局参数
}
