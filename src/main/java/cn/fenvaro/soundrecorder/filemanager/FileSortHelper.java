/*
 * Supplies comparators for sorting FileInfo entries by name, size, date or extension. Each one
 * extends FileComparator, which puts folders before files (files before folders when reverseOrder
 * is set) and calls the sort-specific compareContent only when both entries are of the same kind.
 * The constructor registers one comparator per SortMethod in a map, and getComparator returns the
 * one for the current sortMethod, which starts as name.
 */
package cn.fenvaro.soundrecorder.filemanager;

import app.support.FileInfo;
import app.support.FileNameUtil;

import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {

	public enum SortMethod {
		name, size, date, type
	}

	/**
	 * Raw Comparator: compare casts both arguments to FileInfo, so sorting any other element type
	 * throws ClassCastException.
	 */
	abstract class FileComparator implements Comparator {
		protected abstract int compareContent(FileInfo object1, FileInfo object2);

		public int compareDirsFirst(FileInfo object1, FileInfo object2) {
			int result = 0;

			if (object1.isFolder == object2.isFolder) {
				result = compareContent(object1, object2);
			} else {
				if (!reverseOrder) {
					result = object1.isFolder ? -1 : 1;
				} else {
					result = !object1.isFolder ? -1 : 1;
				}
			}
			return result;
		}

		public int compare(Object object1, Object object2) {
			return compareDirsFirst((FileInfo) object1, (FileInfo) object2);
		}
	}

	private Comparator nameComparator = new FileComparator() {
		public int compareContent(FileInfo object1, FileInfo object2) {
			return object1.name.compareToIgnoreCase(object2.name);
		}
	};

	private Comparator sizeComparator = new FileComparator() {
		public int compareContent(FileInfo object1, FileInfo object2) {
			// signOf reduces the long difference to -1, 0 or 1, because it may not fit the int
			// return value.
			return signOf(object1.size - object2.size);
		}
	};

	private Comparator dateComparator = new FileComparator() {
		public int compareContent(FileInfo object1, FileInfo object2) {
			// Operands are swapped so newer entries come first: dates 200 and 100 give signOf(100
			// - 200) = -1, which places the 200 entry ahead.
			return signOf(object2.date - object1.date);
		}
	};

	private Comparator typeComparator = new FileComparator() {
		public int compareContent(FileInfo object1, FileInfo object2) {
			String type1 = FileNameUtil.getExtension(object1.name);
			String type2 = FileNameUtil.getExtension(object2.name);
			// Extensions are compared first, and base names only break ties, so x.amr sorts before
			// a.mp3, which sorts before b.mp3.
			int result = type1.compareToIgnoreCase(type2);
			if (result == 0) {
				type1 = FileNameUtil.getBaseName(object1.name);
				type2 = FileNameUtil.getBaseName(object2.name);
				return type1.compareToIgnoreCase(type2);
			} else {
				return result;
			}
		}
	};

	private HashMap<SortMethod, Comparator> comparatorMap = new HashMap<SortMethod, Comparator>();

	private boolean reverseOrder;
	private SortMethod sortMethod = SortMethod.name;

	public FileSortHelper() {
		comparatorMap.put(SortMethod.name, nameComparator);
		comparatorMap.put(SortMethod.size, sizeComparator);
		comparatorMap.put(SortMethod.date, dateComparator);
		comparatorMap.put(SortMethod.type, typeComparator);
	}

	/**
	 * Keeps the sign of a long difference that a cast would lose; for example, (int) 4294967296L
	 * is 0, while signOf gives 1.
	 */
	final int signOf(long diff) {
		return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0);
	}

	public Comparator getComparator() {
		// Not null for a non-null sortMethod, since the constructor maps each of the four
		// SortMethod values.
		return comparatorMap.get(sortMethod);
	}
}
