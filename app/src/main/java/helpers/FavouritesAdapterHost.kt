package helpers

import content.ProductActions

/** The screen that hosts a favourites row; a product tapped in the row goes to its [onProductSelected]. */
interface FavouritesAdapterHost : ProductActions
