package moduledata

/** The data of a homescreen module that needs none from the server: it shows settings and session values. */
open class ModuleData

/** The hero module's data: it shows the selected pub and settings. */
class HeroModuleData : ModuleData()
