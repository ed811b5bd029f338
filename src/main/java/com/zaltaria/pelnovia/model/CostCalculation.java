package com.zaltaria.pelnovia.model;

import com.zaltaria.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculate the cost basis and proceeds from sales of investments, using either average cost
 * or the specific lots recorded on each sale.  The approach used here is to create a series of
 * Position objects which represent a chronologically-ordered series of transactions.  For
 * example if there are two buys and then a sell of 150 shares the positions array
 * might contain:
 * [start position 0], [buy 100 shares @ $5], [buy 100 shares @ $10], [sell 150 shares]
 * <p/>
 * Then the sells are matched against the buys, creating allocations that record how
 * many shares of each buy were used by each sell.
 *
 * Then the allocation is completed and can be queried for the results of any position.
 */
class CostCalculation {
    // constant - set to true to spew diagnostic info when calculating gains amounts
    public static boolean DEBUG_COST = false;

    // -- member fields --

    /** the investment currency in which the calculation is taking place */
    private CurrencyType investCurr;

    /** the security currency (either the same or different than investCurr) */
    private CurrencyType secCurr;

    /** the sec account */
    private Account secAccount;

    /** the list of all assumed inventory positions (includes dummy start position) */
    private List<Position> positions = new ArrayList<Position>();

    /** what is considered to be a long-term capital gain?  */
    private int longTermCutoffDate = DateUtil.incrementDate(DateUtil.getStrippedDateInt(), -1, 0, 0);


    /**
     * Called by Account to create an object which performs all cost calculations for
     * the passed-in account.
     */
    CostCalculation(final Account secAccount) {
        // Cost amounts are kept in the parent investment account's currency, while share counts
        // use the security's own currency.
        Account investAcct = secAccount.getParentAccount();
        investCurr = investAcct.getCurrencyType();
        // what currency is the security in?
        this.secAccount = secAccount;
        secCurr = secAccount.getCurrencyType();
        // add a "dummy start position", which is like a zero sale date
        positions.add(new Position());
        // sort the transactions oldest first with the date-then-amount comparator
        TxnSet txns = secAccount.getBook().getTransactionSet().getTransactionsForAccount(secAccount);
        // Each position is built from the one added before it, so this ordering fixes the running
        // share and cost totals.
        txns.sortWithComparator(TxnUtil.DATE_THEN_AMOUNT_COMPARATOR);

        // create a position for each transaction
        for (AbstractTxn secTxn : txns) addTxn(secTxn);
        // now allocate the sells to the buys, by average cost or by recorded lots
        if (secAccount.getUsesAverageCost()) allocateAverageCostSales();
        else allocateLots();
    }

    /** get the last position in the list */
    private Position getCurrentPosition() {
        // Never empty once constructed, because the dummy start position is added before any
        // transaction.
        return positions.get(positions.size()-1);
    }

    /** map of parent transaction ID to the position created for it */
    private Map<String,Position> positionsByID = new HashMap<String, Position>();

    /**
     * called to create a Position object for the new txn, and to add it to the current position list
     * @param txn the txn that affects the security position
     */
    private void addTxn(final AbstractTxn txn) {
        Position pos = getCurrentPosition();
        // Chaining from the previous position carries sharesOwned and runningCost forward.
        Position newPos = new Position(txn, pos);
        if (DEBUG_COST) System.err.println("adding position: "+pos);
        positions.add(newPos);
        // Keyed by parent transaction UUID so allocateLots can resolve the IDs in a sale's cost
        // basis tag; a repeated ID keeps only the later position.
        positionsByID.put(txn.getParentTxn().getUUID(), newPos);
    }

    /** divide up the buys and sells for average cost matches */
    private void allocateAverageCostSales() {
        int buyIdx=0;
        int sellIdx=0;
        // figure out the cost value of the sold positions
        int numPositions = positions.size();
        // iterate through all positions, but the position iterators are only advanced if the current
        // sell or buy has been exhausted
        while (sellIdx < numPositions && buyIdx < numPositions) {
            // Two cursors walk the same list: sellIdx stops only at sales with shares still
            // unallotted, and buyIdx stops only at positions that add shares.
            if (buyIdx > sellIdx) System.err.println("Info: buy transactions overran sells; going short");
            Position sell = positions.get(sellIdx);
            if (sell.sharesAdded >= 0) {
                sellIdx++; // if not a sale, advance and continue
                continue;
            } else if (sell.unallottedSharesAdded >= 0) {
                sellIdx++; // if the sale is fully allotted, advance and continue
                continue;
            }
            while (buyIdx < numPositions && sell.unallottedSharesAdded < 0) {
                // we still have unmatched sell positions; loop through buys
                Position buy = positions.get(buyIdx);
                // Positions with zero shares pass this test and are treated as buys; they allot
                // nothing and are skipped by the exhausted-buy check below.
                if (buy.sharesAdded < 0) {
                    buyIdx++; // advance to the next buy
                    continue;
                }
                // corner case - there can be multiple splits between the buy and the
                // sell date, so we adjust the number of unallotted sell shares so that
                // the correct number of allotted buy shares result
                long unallottedSellShares = secCurr.unadjustValueForSplitsInt(sell.date, -sell.unallottedSharesAdded, buy.date);
                long sharesFromBuy = Math.min(unallottedSellShares, buy.unallottedSharesAdded);
                long sharesFromBuyAdjusted = secCurr.adjustValueForSplitsInt(buy.date, sharesFromBuy, sell.date);
                // A zero match would only add an empty Allocation to both lists.
                if (sharesFromBuy!=0) {
                    // we have an actual allocation, so note this in the sell and buy records
                    sell.unallottedSharesAdded += sharesFromBuyAdjusted;
                    buy.unallottedSharesAdded -= sharesFromBuy;
                    sell.buys.add(new Allocation(sharesFromBuyAdjusted, buy));
                    buy.sells.add(new Allocation(sharesFromBuy, sell));
                }
                // If the buy still has shares, the sell must be exhausted instead, so the inner
                // loop ends. Sales left unmatched once the buys run out stay partly unallotted.
                if (buy.unallottedSharesAdded == 0) buyIdx++; // we've exhausted this buy
            }
        }
        if (DEBUG_COST) {
            System.err.println("-------------------------\npositions and allotments for "+secAccount+":");
            for (Position pos : positions) System.err.println("  "+pos);
            System.err.println("-------------------------");
        }
    }

    /** divide up the buys and sells using the lots recorded in each sale's cost basis tag */
    private void allocateLots() {
        InvestFields fields = new InvestFields();
        // iterate through sell positions, using cost_basis data to map
        // purchases with sales
        positions.stream().filter(x -> x.sharesAdded < 0).forEach(sellPos -> {
            fields.setFieldStatus(sellPos.txn.getParentTxn());
            // Requires the sale's transaction to be a SplitTxn. The map holds buy transaction ID
            // to buy-date share count.
            Map<String, Long> costBasisMap = TxnUtil.parseCostBasisTag((SplitTxn) sellPos.txn);
            costBasisMap.keySet().stream().forEach(txnID -> {
                // find the position in our cache
                Position boughtPos = positionsByID.get(txnID);
                // IDs that match no position in this account are ignored.
                if (boughtPos != null) {
                    long boughtShares = costBasisMap.get(txnID);
                    // The buy's unallotted count drops in buy-date shares, while the sale's count
                    // and its allocation are in split-adjusted sell-date shares. Nothing caps the
                    // total at what the buy had.
                    long boughtSharesAdjusted = secCurr.adjustValueForSplitsInt(boughtPos.date, boughtShares, sellPos.date);
                    sellPos.buys.add(new Allocation(boughtSharesAdjusted, boughtPos));
                    sellPos.unallottedSharesAdded += boughtSharesAdjusted;
                    boughtPos.sells.add(new Allocation(boughtShares, sellPos));
                    boughtPos.unallottedSharesAdded -= boughtShares;
                }
            });
        });
        if (DEBUG_COST) {
            System.err.println("-------------------------\npositions and allotments for "+secAccount+":");
            for (Position pos : positions) System.err.println("  "+pos);
            System.err.println("-------------------------");
        }
    }

    /** if the sale belongs to a position, then return gains for that position;
     * otherwise we assume that the last position is the new one and returns that
     * @param saleTxn the sale transaction, or null for the last position
     */
    public CapitalGainResult getGainInfo(AbstractTxn saleTxn) {
        if (saleTxn != null) {
            for (Position pos : positions) {
                // The match is by identity, so an equal but distinct transaction object is not
                // found and the last position is used.
                if ((pos.txn == null) || (pos.txn != saleTxn)) continue;
                // the sale itself is included in the cap gains calculation
                return calculateGains(pos);
            }
            System.err.println("unable to find position for txn "+saleTxn+"; returning gain at last position");
        }
        return calculateGains(getCurrentPosition());
    }

    /**
     * fill in the gains amounts for the security represented by this txnset
     * using the positions and allotment objects we've created
     */
    private CapitalGainResult calculateGains(final Position pos) {
        // did the current position short-sell some shares?
        String messageKey = null;
        // True only when nothing was held before this sale (sharesOwned minus sharesAdded is zero
        // or less). For example, holding 0 and selling 100 gives sharesOwned -100, which is not
        // above sharesAdded -100.
        if (pos.sharesAdded < 0 && pos.sharesOwned <= pos.sharesAdded)
            messageKey = "sell_short";

        // Buys dated on or after one year before the sale count as short-term. The dummy position
        // has date 0, so it uses the cutoff of one year before today.
        long ltDate = pos.date <= 0 ? longTermCutoffDate
                : DateUtil.incrementDate(pos.date, -1, 0, 0);
        // figure out how many of the shares have been bought long/short sold
        long longTermSharesSold = -pos.sharesAdded;
        long shortTermSharesSold = 0;
        // Only allotted shares can become short-term. Any unallotted part of the sale stays
        // long-term. For example, a 150-share sale with 100 allotted from a recent buy gives 100
        // short-term and 50 long-term.
        for (Allocation buy : pos.buys) {
            if (buy.allocatedPosition.date>=ltDate) {
                shortTermSharesSold += buy.sharesAllocated;
                longTermSharesSold -= buy.sharesAllocated;
            }
        }
        // Long plus short always equals -sharesAdded, so the denominator is nonzero whenever
        // sharesAdded is. For example, 50 / 150 gives about 0.333.
        double longProportion = (pos.sharesAdded == 0 ? 0 :
                (longTermSharesSold / (double) (longTermSharesSold + shortTermSharesSold)));
        // find the last position and put the cost, fees and shares owned from
        // that in the result
        int posIdx = positions.indexOf(pos);
        // Cost basis uses the totals just before the sale. The dummy start position has no
        // predecessor and uses itself.
        Position previousPosition = posIdx > 0 ? positions.get(posIdx - 1) : positions.get(0);
        double basisprice = investCurr.getDoubleValue(previousPosition.runningCost) / secCurr.getDoubleValue(previousPosition.sharesOwned);
        // Average cost: for example, 100 shares at $5 plus 100 at $10 give a running cost of $1500
        // over 200 shares, or $7.50 each. Selling 150 shares then gives $1125 plus the sale's fee.
        long costBasis = investCurr.getLongValue(secCurr.getDoubleValue(-pos.sharesAdded) * basisprice) + pos.fee;
        long longCostBasis = Math.round(costBasis * longProportion);
        // Short-term takes the remainder so the two parts always add up to costBasis despite
        // rounding.
        long shortCostBasis = costBasis- longCostBasis;
        long longTermAvailShares = Math.round(previousPosition.sharesOwned * longProportion);
        long shortTermAvailShares = previousPosition.sharesOwned - longTermAvailShares;

        CapitalGainResult result = new CapitalGainResult(costBasis,
                shortCostBasis, longCostBasis,
                shortTermSharesSold, longTermSharesSold,
                shortTermAvailShares, longTermAvailShares,
                messageKey);
        if (DEBUG_COST) {
            System.err.println("calculated gain from position "+pos+"\nprevious position:"+previousPosition+"\n-->"+result);
        }
        return result;
    }

    // ************************************************************************
    // ******************************** HELPER CLASSES ************************
    // ************************************************************************

    /** an allocation specifies that a certain number of shares was sold at a particular
     * buy-position price
     */
    private class Allocation {
        long sharesAllocated;               // number of allotted shares
        Position allocatedPosition;   // the position this allocation is linked to

        public Allocation(final long sharesAllocated, final Position allocatedPosition) {
            this.sharesAllocated = sharesAllocated;
            this.allocatedPosition = allocatedPosition;
        }

        public String toString() {
            return ""+allocatedPosition.date+" "+
                    secCurr.format(sharesAllocated, '.')+"shrs x "+allocatedPosition.price(true)+" = "+secCurr.getDoubleValue(sharesAllocated)*allocatedPosition.price(true);
        }

    }

    /**
     * a position of the investment as of a particular transaction -
     * this is like the position number of shares owned after that transaction.
     * A position is created for every transaction in the security account.
     */
    private class Position {
        final long  sharesOwned;      // the total number of shares owned in the position after this txn
        final long  sharesAdded;      // the delta of shares added/derived/created by the txn
        final long  runningCost;      // the cost the investor has paid for these shares
        final long  costBasis;        // the impact on the cost basis
        final long  fee;              // impact of fees on cash proceeds/costs
        final int   date;             // the transaction date
        final AbstractTxn txn;        // the transaction for this position
        long unallottedSharesAdded;   // the number of shares that haven't yet been allotted in a buy/sell pairing (starts at sharesAdded)

        // list of buy positions that this sell was linked to
        List<Allocation> buys = new ArrayList<Allocation>();
        // list of sell positions that this buy was linked to
        List<Allocation> sells = new ArrayList<Allocation>();

        /**
         * Dummy start position: with no transaction it is treated as BANK, so it has date 0 and
         * zero shares, cost and fee.
         */
        Position() {
            this(null, null);
        }

        /**
         * called to create a new inventory position
         * @param txn the txn that is being considered
         * @param lastPosition the last/previous position (or null if this is the first)
         */
        Position(AbstractTxn txn,
                         Position lastPosition) {
            this.txn = txn;
            date = txn==null ? 0 : txn.getDateInt();
            InvestFields fields = new InvestFields();
            if (txn!=null) fields.setFieldStatus(txn.getParentTxn()); else fields.txnType=InvestTxnType.BANK;
            // extract the shares and cost basis
            long txnCostBasis = 0;
            long shares = 0;
            long txnFee = 0;
            long runningCost = lastPosition == null ? 0 : lastPosition.runningCost;
            switch (fields.txnType) {
                case BUY:
                case BUY_XFER:
                case COVER:
                case DIVIDEND_REINVEST:
                    // the cost basis includes the fee
                    shares = fields.shares;
                    // The fee is counted both in the cost basis and separately in fee.
                    txnCostBasis = Math.round(shares/(fields.price))+fields.fee;
                    txnFee = fields.fee;
                    break;
                case SELL:
                case SELL_XFER:
                // Short sales are handled like sells: the shares delta is negative.
                case SHORT: {
                    shares = -fields.shares;
                    // take running average price to compute balance
                    double runningAvgPrice = fields.price;
                    if (lastPosition != null && lastPosition.sharesOwned != 0) {
                        runningAvgPrice = (double) runningCost / (double) lastPosition.sharesOwned;
                    }
                    // Shares are negative here, so the basis is negative and lowers runningCost.
                    // For example, selling 150 of 200 shares with a $1500 cost gives -1125,
                    // leaving 375.
                    txnCostBasis = Math.round(shares * runningAvgPrice);
                    txnFee = fields.fee;
                    break;
                }
                // Only the fee changes; shares and cost basis stay zero.
                case MISCINC:
                case MISCEXP:
                    // misc inc/exp should not impact cost basis, but will impact fee
                    // (similar to a sell)
                    txnFee = fields.fee;
                    break;
                default:
                    // nothing important happens for these transaction types
                    break;
            }
            fee = txnFee;
            sharesAdded = shares;
            costBasis = txnCostBasis;
            this.runningCost = runningCost + txnCostBasis;
            // Allocation moves this toward zero: buys count down and sells count up.
            unallottedSharesAdded = sharesAdded;
            long lastShareBalance = lastPosition == null ? 0 : lastPosition.sharesOwned;
            sharesOwned = sharesAdded + lastShareBalance;
        }

        public String toString() {
            // Zero-share positions are labelled as sells.
            boolean isBuy = sharesAdded > 0;
            StringBuilder sb = new StringBuilder();
            sb.append(date);
            sb.append("\t").append(isBuy ? "buy:" : "sell:").append(secCurr.formatSemiFancy(Math.abs(sharesAdded), '.'));
            sb.append("\tcostBasis:").append(investCurr.formatSemiFancy(costBasis, '.'));
            sb.append("\tfee:").append(investCurr.formatSemiFancy(fee, '.'));
            sb.append("\ttotcost:").append(investCurr.formatSemiFancy(runningCost, '.'));
            if (sharesAdded != 0) sb.append("\tprice:").append(investCurr.getDoubleValue(costBasis) / secCurr.getDoubleValue(sharesAdded));
            sb.append("\ttotshrs:").append(secCurr.formatSemiFancy(sharesOwned, '.'));
            if (buys.size()>0) {
                sb.append("\n    buys: ");
                for (Allocation all : buys) sb.append(all).append(", ");
            }
            if (sells.size()>0) {
                sb.append("\n    sells: ");
                for (Allocation all : sells) sb.append(all).append(", ");
            }
            return sb.toString();
        }

        /**
         * Return the price paid for this position, optionally including the fees
         * in the 'net' price.
         * @param net set to true to take the net price (add the fees)
         * @return the price/share in this position
         */
        public double price(boolean net) {
            double shrsAdded = secCurr.getDoubleValue(Math.abs(sharesAdded));
            long txnFee = net ? fee : 0;
            // Absolute values give a positive price for both buys and sells; zero shares give 0.
            return shrsAdded == 0 ? 0 :
                    (investCurr.getDoubleValue(Math.abs(costBasis + txnFee)) / shrsAdded);
        }
    }
}
