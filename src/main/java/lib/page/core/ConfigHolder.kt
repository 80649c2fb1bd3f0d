package lib.page.core

/** The same holder as AppConfig (ConfigHolder.mConstants is AppConfig.mConstants). */
typealias ConfigHolder = AppConfig
