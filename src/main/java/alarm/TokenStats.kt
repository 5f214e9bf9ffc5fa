package alarm

/** One token's quote: USD price and liquidity, and what the quote source gave of the rest. */
data class TokenStats(
    val price: Double,
    val marketCap: Double?,
    val liquidity: Double,
    val change5m: Double?,
    val change1h: Double?,
    val change6h: Double?,
    val change24h: Double?,
)
