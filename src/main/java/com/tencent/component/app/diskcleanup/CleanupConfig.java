/*
 * Serializable holder for one cleanup setup: a frequency, a size limit and a set of FileType
 * entries.
 */
package com.tencent.component.app.diskcleanup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CleanupConfig implements Serializable {

	private long cleanFreq;
	private long fileSizeMax;
	/**
	 * Starts empty. After setFiles, addFileType adds to the caller's set. FileType does not
	 * override equals, so the set removes only duplicates that are the same instance.
	 */
	private Set<FileType> files = new HashSet<>();

	public Set<FileType> getFiles() {
		return files;
	}

	public void setFiles(Set<FileType> files) {
		this.files = files;
	}

	public long getCleanFreq() {
		return cleanFreq;
	}

	public void setCleanFreq(long cleanFreq) {
		this.cleanFreq = cleanFreq;
	}

	public long getFileSizeMax() {
		return fileSizeMax;
	}

	public void setFileSizeMax(long fileSizeMax) {
		this.fileSizeMax = fileSizeMax;
	}

	public void addFileType(FileType ft) {
		files.add(ft);
	}

}
