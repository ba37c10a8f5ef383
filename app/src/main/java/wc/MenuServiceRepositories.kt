package wc

import com.nordevio.orderandpay.base.model.OutOfStockModel
import com.nordevio.orderandpay.order.menu.model.MenuUpdatedAtResponse
import repository.MenuRepository
import settings.NNSettingsUrl
import stock.StockChecker

/** The selected pub's out-of-stock products (`GetMenuStockLevelsURL`), kept for the stock checks (StockChecker). */
object MenuStockRepository {
    suspend fun checkMenuStockLevels(): OutOfStockModel? =
        MenuRepository.get(NNSettingsUrl("GetMenuStockLevelsURL"), OutOfStockModel::class.java)
            ?.also { StockChecker.outOfStockProductIds = it.oosProducts.orEmpty().toSet() }
}

/** When the selected pub's menu last changed on the server (`GetMenuUpdatedAtURL`). */
object MenuUpdatedAtRepository {
    suspend fun getMenuLastUpdatedTime(): MenuUpdatedAtResponse? =
        MenuRepository.get(NNSettingsUrl("GetMenuUpdatedAtURL"), MenuUpdatedAtResponse::class.java)
}
