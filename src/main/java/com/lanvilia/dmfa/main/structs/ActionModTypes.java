/*
 * Names each contextual menu a fragment can open. The prefixes brow, down and file give the
 * screen, and Multi marks menus for several selected items.
 */
package com.lanvilia.dmfa.main.structs;

/**
 * The action-mode menus the fragments open.
 */
public enum ActionModTypes {
	browLongPressMenu,
	downApkMenu, downContinuesMenu, downImageMenu, downMultiContinuesMenu, downMultiDownloadingMenu,
	downMultiFMenu, downMultiFMusicMenu, downMultiMixedMenu, downMultiPausedMenu, downMusicMenu,
	downOtherMenu, downPausedMenu, downVideoMenu, downZipMenu,
	fileApkMenu, fileFolderMenu, fileImageMenu, fileMultiFolderMenu, fileMultiMenu, fileMultiMixedMenu,
	fileMultiMusicMenu, fileMusicMenu, fileOtherMenu, fileVideoMenu, fileZipMenu
}
