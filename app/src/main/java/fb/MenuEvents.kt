package fb

/** Posted when the stock check found the selected pub's stock levels. */
class MenuStockLevelsUpdated

/** Posted when the server's menu is newer than the one in use. */
class MenuUpdatedAtChanged
