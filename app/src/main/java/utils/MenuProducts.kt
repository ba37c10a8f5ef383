package utils

import com.nordevio.orderandpay.order.menu.model.Product
import session.AppSession

/**
 * The product of the selected pub's menu (as the user sees it) with [productId], searched through
 * every menu, sub-menu and product group; null without a menu or when the menu lacks it.
 */
fun getMenuProduct(productId: Long): Product? =
    AppSession.userFilteredMenu?.menus.orEmpty().asSequence()
        .flatMap { it.getAllSubMenus() }
        .flatMap { it.productGroups }
        .flatMap { it.products }
        .firstOrNull { it.productId == productId }

/** As [getMenuProduct] for an id given as text; null when it is not a number. */
fun getMenuProduct(productId: String): Product? = productId.toLongOrNull()?.let { getMenuProduct(it) }
